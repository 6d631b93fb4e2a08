/*
 * An empty class that declares no fields, constructors or methods.
 */
package kd.fi.bcm.service;

public class AdjustWSMsgProcessServiceImpl {
}
