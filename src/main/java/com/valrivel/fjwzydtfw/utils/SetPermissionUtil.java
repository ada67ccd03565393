/*
 * Checks and requests Android runtime permissions by first collecting the ones not yet granted.
 * isPassPermission reports whether that list is empty. setPermission requests only the missing
 * ones and does nothing when all are granted, so no result callback arrives in that case.
 */
package com.valrivel.fjwzydtfw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 运行时权限检查与申请
 */
public class SetPermissionUtil {

    // 是否全部已授权
    public static boolean isPassPermission(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    // 申请尚未授权的权限
    public static void setPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        // An empty input array yields an empty list, so it counts as fully granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
