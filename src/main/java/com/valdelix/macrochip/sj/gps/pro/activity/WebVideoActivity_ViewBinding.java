/*
 * Assigns the three bound views of WebVideoActivity by id and type, and clears them on unbind.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;

public class WebVideoActivity_ViewBinding implements Unbinder{

     private WebVideoActivity target;

     public WebVideoActivity_ViewBinding(WebVideoActivity target, View source) {
         this.target = target;

         // findRequiredViewAsType throws if the id is absent or the view is not of the given
         // class.
         target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
         target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
         target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
    }

     public void unbind() {
         WebVideoActivity target = this.target;
         // A second unbind throws instead of passing silently, because the first one cleared
         // target.
         if (target == null) throw new IllegalStateException("Bindings already cleared.");
         this.target = null;

         target.webView = null;
         target.progressBar = null;
         target.errorLayout = null;
    }
}
