/*
 * Base for models, each of which must implement onDestroy.
 */
package com.galravex.lib.base.model

abstract class BaseModel {

    abstract fun onDestroy()
}
