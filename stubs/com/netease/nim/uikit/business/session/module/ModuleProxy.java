// Stand-in for the IM UIKit's ModuleProxy: the session screen message rows belong to (nothing is called on it here).
package com.netease.nim.uikit.business.session.module;

public interface ModuleProxy {
}
