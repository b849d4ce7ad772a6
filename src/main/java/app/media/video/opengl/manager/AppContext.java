/*
 * Holds one static Context, which RendererManager.attachRenderer assigns from the bound view.
 */
package app.media.video.opengl.manager;

import android.content.Context;

public class AppContext {

    public static Context context;       //预览界面的context
}
