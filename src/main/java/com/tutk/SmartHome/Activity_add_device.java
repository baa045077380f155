/*
 * Declares a public class with no fields or methods.
 */
package com.tutk.SmartHome;

public class Activity_add_device {

}
