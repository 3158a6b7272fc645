// A stand-in for the FlycoTabLayout library (CustomTabEntity: one tab's title and icons), which no registry serves.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
