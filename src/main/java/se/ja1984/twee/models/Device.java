package se.ja1984.twee.models;

/**
 * The device posted to the register endpoint (IRegisterDevice).
 */
public class Device {
}
