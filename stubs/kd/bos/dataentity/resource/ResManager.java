/*
 * Stand-in for the host platform's resource manager: there is no language pack here, so the text
 * written in the code is returned.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
