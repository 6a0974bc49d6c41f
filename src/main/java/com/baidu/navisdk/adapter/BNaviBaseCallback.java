package com.baidu.navisdk.adapter;

/**
 * The common type of every callback the adapter registers with BNaviCommonModuleController.
 */
public interface BNaviBaseCallback {
}
