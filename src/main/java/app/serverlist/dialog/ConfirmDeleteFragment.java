/*
 * Asks the user to confirm deleting a server. It reports the answer to whoever started the hosting
 * activity: RESULT_OK for Delete and RESULT_CANCELED for Cancel. getMessage and getExtraText
 * supply the body text and the title, so subclasses can override them for other confirmations.
 */
package app.serverlist.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.actionbar.ActionBarBuilder;
import app.actionbar.IconActionItem;
import app.fragment.ActionBarFragment;

import com.zalmetix.notify.R;

public class ConfirmDeleteFragment extends ActionBarFragment
{


    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout's root is the TextView itself, so it is cast and returned directly.
        final TextView tv  = (TextView)inflater.inflate(R.layout.dialog_confirmation, null);
        tv.setText(getMessage(getActivity()));
        return tv;
    }


    protected String getMessage(Context context)
    {
        return context.getResources().getString(R.string.deleteServerAreYouSure);
    }

    /**
     * Used as the action bar title, so by default the title is empty.
     */
    protected String getExtraText(Context context)
    {
        return "";
    }


    @Override
    protected void onPopulateActionBar(ActionBarBuilder builder) {
        super.onPopulateActionBar(builder);
        builder.addRightItem(new IconActionItem(R.drawable.ic_menu_ok, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty intent; the caller knows which item to delete and only reads the
                // result code.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        }));

        builder.addLeftItem(new IconActionItem(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
                getActivity().finish();
            }
        }));

        builder.setTitle(getExtraText(getActivity()));
    }
}
