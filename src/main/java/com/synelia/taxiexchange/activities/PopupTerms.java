/*
 * Shows a full-width popup with no title bar that downloads the refer terms and lists them, or
 * shows an error toast and closes when the download fails. onCreate builds the list and its
 * adapter, then starts loader 0 with the getReferTerms callbacks. Those callbacks open a progress
 * dialog when they create the GetReferTerms loader, and close it when the result arrives or the
 * loader resets. GetReferTerms fetches the terms on a background thread and turns any exception
 * into a null result, which the callbacks treat as failure.
 */
package com.synelia.taxiexchange.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.entity.ReferTerms;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.utils.AdapterFiller;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.ToastFactory;

import roboguice.content.RoboAsyncTaskLoader;

public class PopupTerms extends BaseActivity {

  @Inject
  private ToastFactory toastFactory;

  @Inject
  private AdapterFiller<String> infoFiller;
  
  private ListView itemsListView;

  private ArrayAdapter<String> adapterInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Hide the window title
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The no-title feature is requested above because window features must be set before any
    // content is added, which setContentView does here.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popup_terms);

    // A zero colour is fully transparent, so only the popup layout's own drawing shows.
    this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
    // Copying the current attributes first means only width and height change and the other window
    // settings stay as they are.
    layout.copyFrom(getWindow().getAttributes());
    layout.width = LayoutParams.MATCH_PARENT;
    layout.height = LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(layout);

    findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupTerms.this.finish();
      }
    });

    itemsListView = (ListView) findViewById(R.id.itemsList);
    adapterInfo = new ArrayAdapter<String>(this, R.layout.list_item_refer_terms,
        R.id.tv_name_selection);
    itemsListView.setAdapter(adapterInfo);

    // If a loader with id 0 already exists, for example after a configuration change,
    // LoaderManager reuses it and delivers its result without calling onCreateLoader again.
    getSupportLoaderManager().initLoader(0, null, getReferTerms);
  }

  /**
   * Holds the progress dialog between onCreateLoader and the two methods that close it.
   */
  LoaderManager.LoaderCallbacks<ReferTerms> getReferTerms =
      new LoaderManager.LoaderCallbacks<ReferTerms>() {
        private ProgressDialog progressDialog;

        @Override
        public Loader<ReferTerms> onCreateLoader(int loaderId, Bundle bundle) {
          // The factory's dialog content is replaced with a bare ProgressBar.
          progressDialog = ProgressDialogFactory.show(PopupTerms.this, null,null);
          progressDialog.setContentView(new ProgressBar(PopupTerms.this));

          return new GetReferTerms(PopupTerms.this);
        }

        @Override
        public void onLoadFinished(Loader<ReferTerms> negotiationLoader, ReferTerms referTerms) {
          if (referTerms != null) {
            infoFiller.fill(adapterInfo, referTerms.getTerms());
            adapterInfo.notifyDataSetChanged();

          } else {
            int messageId = R.string.unknown_api_error;
            toastFactory.generate(messageId, Toast.LENGTH_LONG)
                .show();
          }

          // The null check covers this callbacks instance getting a result without onCreateLoader
          // having run, so no dialog was ever created.
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }

          // The dialog is dismissed above before the activity finishes on failure.
          if (referTerms == null) {
            finish();
          }
        }

        @Override
        public void onLoaderReset(Loader<ReferTerms> orderDetailsLoader) {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
      };

  public static class GetReferTerms extends RoboAsyncTaskLoader<ReferTerms> {

    @Inject
    private ReferDriverManager driverManager;

    public GetReferTerms(Context context) {
      super(context);
    }

    @Override
    protected void onStartLoading() {
      super.onStartLoading();
      // AsyncTaskLoader does not begin work by itself, so each start forces a fresh download; no
      // earlier result is cached here.
      forceLoad();
    }

    @Override
    public ReferTerms loadInBackground() {
      // Any exception from the manager is logged and gives null.
      ReferTerms terms = null;
      try {
       terms = driverManager.getReferTerms();
      } catch (Exception e) {
        Log.e(getClass().getName(), "Problem during downloading order", e);
      }
      return terms;
    }
  }
}
