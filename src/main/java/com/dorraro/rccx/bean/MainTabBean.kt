/*
 * An empty class with no fields or members.
 */
package com.dorraro.rccx.bean

class MainTabBean
