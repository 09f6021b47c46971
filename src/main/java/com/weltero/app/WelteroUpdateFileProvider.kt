package com.weltero.app

import unnamed.SharedFileProvider

/**
 * 用于应用更新包（APK）的文件提供者
 */
class WelteroUpdateFileProvider : SharedFileProvider(0)
