package net.jallanor.anysupport.core.control;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public class ControlManager {

    public void onSystemKeyEvent(int keyCode) {
    }
}
