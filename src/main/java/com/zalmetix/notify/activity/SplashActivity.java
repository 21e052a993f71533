/*
 * Shows a splash layout and restarts NativeService through NativeWrappingService. Once the service
 * reports it has started, it waits one second, opens SinglePaneActivity and closes itself. A
 * launcher start that arrives when this activity is not the task root is dropped.
 */
package com.zalmetix.notify.activity;

import android.content.Intent;
import android.os.Bundle;

import app.service.NativeWrappingService;
import app.serverlist.SendMessageFragment;

import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.activity.StartupState;
import com.zalmetix.notify.R;
import com.zalmetix.notify.service.NativeService;

public class SplashActivity extends StartupState
  {
    private void launchMainScreen()
      {
        // create the main screen
        Intent intent = new Intent( this, SinglePaneActivity.class );
        // The action holds SendMessageFragment's canonical class name, not a standard Android
        // action.
        intent.setAction( SendMessageFragment.class.getCanonicalName() );
        startActivity( intent );
        // Finishing right after startActivity removes the splash from the back stack, so Back does
        // not return to it.
        finish();
      }

    @Override
    protected void startServices( Bundle savedInstanceState )
      {
        NativeWrappingService.restartService( getApplicationContext(), new NativeWrappingService.OnStartedListener()
          {
            @Override
            public void onStarted()
              {
                try
                  {
                    // An interrupted sleep is ignored and the screen switch still happens.
                    Thread.sleep( 1000 );
                  }
                  catch( Exception ignore )
                  {

                  }

                launchMainScreen();
              }
          }, NativeService.class );
      }

    @Override
    public void onCreate( Bundle savedInstanceState )
      {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.page_splash );

        // A launcher MAIN intent for a non-root activity means the app's task already exists, so
        // this copy finishes before initialized is set.
        if( !isTaskRoot() )
          {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if( intent.hasCategory( Intent.CATEGORY_LAUNCHER ) && intentAction != null && intentAction.equals( Intent.ACTION_MAIN ) )
              {
                // Don't allow multiple versions of this activity...
                finish();
                return;
              }
          }
        initialized = true;
      }
  }
