package com.tencent.adsdk.tool;

import android.content.res.Resources;

/**
 * Base of the classes that find resources by name at run time.
 */
public class ResID {

    /**
     * The resource id of name/type in the package, 0 when there is none.
     */
    public static int loadIdentifierResource(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }
}
