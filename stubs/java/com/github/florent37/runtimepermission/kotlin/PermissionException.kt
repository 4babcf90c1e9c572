// Stand-in for runtime-permission-kotlin (com.github.florent37, not served): only the members this app calls.
package com.github.florent37.runtimepermission.kotlin

class PermissionException(val permissionResult: PermissionResult) : Exception()
