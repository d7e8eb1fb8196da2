/*
 * Pairs integer menu name and icon values with a mutable selection flag.
 */
package com.app.pickapp.driver.models

import java.io.Serializable

class SideMenuModel(val menuName: Int = 0, val menuIcon: Int = 0) : Serializable {
    var isSelected: Boolean = false

}
