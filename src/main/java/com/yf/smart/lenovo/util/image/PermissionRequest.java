package com.yf.smart.lenovo.util.image;

/**
 * <pre>
 *     desc   : 权限请求器
 * </pre>
 */
public interface PermissionRequest {

    /**
     * Configure the code, permissions and rationale handler, then call start() to make the
     * request.
     */
    PermissionRequest requestCode(int requestCode);

    /**
     * Set request permissions.
     */
    PermissionRequest permissions(String... permissions);

    PermissionRequest rationale(RationaleHandler rationaleHandler);

    void start();
}
