/*
 * Runs a wrapping service that picks file and log directories, starts Log and creates a
 * CoreModImpl when it initialises. Other code reaches that core through static accessors that read
 * the inherited instance. The core counts as usable only once isCoreInititialised is true.
 * onShutdown clears the core field first, and a signal from the core kills the whole process.
 */
package com.zalmetix.notify.service;

import android.content.Intent;
import android.os.Process;

import app.service.NativeWrappingService;
import app.notification.NotificationBuilder;
import app.notification.NotificationHelper;

import com.zalmetix.decatur.CoreMod;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ManagerList;

import java.io.File;
import java.io.IOException;

public class NativeService extends NativeWrappingService
  {
    private CoreModImpl core;
    public static String filesPath = "";
    public static String decaturPath = "";

    public static CoreModImpl getCore() throws CoreMissingException
      {
        final NativeService service = getInstance();
        if( service != null )
          {
            final CoreModImpl serviceCore = service.core;
            if( serviceCore != null && serviceCore.isCoreInititialised() )
              {
                return serviceCore;
              }
          }

        // Reached when there is no instance, no core, or an uninitialised core, including after
        // onShutdown has cleared the field.
        throw new CoreMissingException();
      }

    public static NativeService getInstance()
      {
        if( instance == null )
          {
            Log.e( "NativeService", "getInstance() is null" );
            // Prints the caller's stack so a missing instance can be traced; null is still
            // returned.
            Thread.dumpStack();
          }

        return (NativeService)instance;
      }

    /**
     * Waits, at most ten seconds, until the service's core is initialised.
     */
    public static void waitForCore()
      {
        // This is 100 polls of 100 ms each. A timeout or interrupt returns as silently as success,
        // so callers still need getCore to check.
        for( int i = 0; i < 100; i++ )
          {
            final NativeService service = (NativeService)instance;
            if( service != null && service.core != null && service.core.isCoreInititialised() )
              {
                return;
              }
            try
              {
                Thread.sleep( 100 );
              }
              catch( InterruptedException e )
              {
                return;
              }
          }
      }

    public static void killApp()
      {
        try
          {
            Log.e( "NativeService", "Killing app process!!" );
            Thread.dumpStack();
          }
          catch( Exception e ) {}

        Process.killProcess( Process.myPid() );
      }

    @Override
    public void onInitialize()
      {
        Log.e( "NativeService", "Init()" );

        filesPath = getFilesDir().getAbsolutePath();
        final File decaturDir = getExternalFilesDir( null );
        // getExternalFilesDir can return null when shared storage is unavailable, so internal
        // storage is used instead of a "decatur" subfolder.
        decaturPath = decaturDir != null ? decaturDir.getAbsolutePath()  + "/decatur/" : filesPath;

        try
          {
            Log.init( decaturPath );
          }
          catch( IOException ioe )
          {
            // If logging cannot start there, decaturPath, which is later passed to the core, moves
            // to internal storage too. A second failure is only printed.
            decaturPath = filesPath;
            try
              {
                Log.init( decaturPath );
              }
              catch( Exception e )
              {
                e.printStackTrace();
              }
          }

        core = new CoreModImpl();
        core.init( 7, filesPath, decaturPath, new CoreModImpl.Handler()
        {
            @Override
            public void post( Runnable runnable )
            {
                    NativeService.this.handler.post( runnable );
            }
        }, new CoreMod.SignalHandler()
        {
            @Override
            public void onSignal( final int signal, final String message )
            {
                Log.e("NativeService", "Signal " + signal + ", " + message);
                // Any signal the core reports ends the process instead of recovering.
                killApp();
            }
        }, null, "");

        Log.e( "NativeService", "Init successful" );
      }

    @Override
    public void onShutdown()
      {
        try
          {
            synchronized( this )
              {
                final CoreModImpl coreToDie = core;
                // Clearing the field under the lock makes getCore throw at once. The captured
                // reference still lets the posted task tear the core down through the same handler
                // the core posts its work to.
                core = null;

                ManagerList.die();
                handler.post( new Runnable()
                {
                  @Override
                  public void run()
                    {
                      if( coreToDie != null && coreToDie.isCoreInititialised() )
                        {
                          coreToDie.die();
                        }
                    }
                } );
              }
          }
          catch( Exception e )
          {
            e.printStackTrace();
          }
      }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
      {
        Log.d( "NativeService", "Starting Service..." );
        final NotificationBuilder builder = NotificationHelper.buildServiceNotification( this );

        if( builder != null )
          startForeground( 1, builder.build() );

        return super.onStartCommand( intent, flags, startId );
      }

  }
