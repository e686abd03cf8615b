/*
 * An empty class; its instances carry no data, only their type.
 */
package com.dorraro.rccx.event

class JumpEvent
