/*
 * Application subclass whose isDebug override unconditionally reports debug mode.
 */
package com.zalmetix.notify.app;

import app.base.App;

public class NotifyApp extends App
  {
    @Override
    public boolean isDebug()
      {
        return true;
      }
  }
