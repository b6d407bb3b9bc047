package com.example.rdttel;

/**
 * Operations shared by device classes such as DemoCustomHID.
 */
public interface DemoInterface {

  /** Returns true if the device is connected. */
  public boolean isConnected();

  /** Returns the device title. */
  public String getDeviceTitle();

  /** Toggles the LEDs on the device. */
  public void toggleLEDs();

  /** Closes the connection to the device. */
  public void close();
}
