/*
 * Builds an AlertDialog whose window background is an inset material shape. The constructor wraps
 * the caller's context in the material overlay and any theme named by materialAlertDialogTheme.
 * From that themed context it reads four background insets, swaps start and end for right-to-left,
 * and prepares a shape drawable filled with colorSurface; on API 28 and up the drawable is also
 * rounded by dialogCornerRadius. create() uses the two fields set there: it copies the decor
 * view's elevation onto the drawable, installs it inset by backgroundInsets as the window
 * background, and gives the same insets to a touch listener.
 */
package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialAlertDialogBuilder
extends AlertDialog.Builder {
    /**
     * Physical left, top, right and bottom insets in pixels, already resolved for layout
     * direction. Set once in the constructor and read by create().
     */
    public final Rect backgroundInsets;
    /**
     * Public and mutable, so it can be replaced between construction and create(), which reads it
     * twice.
     */
    public MaterialShapeDrawable background;
    public static final int DEF_STYLE_ATTR = R.attr.alertDialogStyle;
    public static final int DEF_STYLE_RES = R.style.MaterialAlertDialog_MaterialComponents;
    public static final int MATERIAL_ALERT_DIALOG_THEME_OVERLAY = R.attr.materialAlertDialogTheme;

    public MaterialAlertDialogBuilder(Context context) {
        // The wrapped context and theme ID both come from materialAlertDialogTheme. Without it, the
        // ID passed is 0.
        super(MaterialAlertDialogBuilder.wrapContext(context), MaterialAlertDialogBuilder.resolveDialogThemeData(context));
        // getContext() is the Builder's themed context, not the caller's, so every attribute below
        // resolves against the dialog theme.
        Context dialogContext = getContext();
        Resources.Theme theme = dialogContext.getTheme();
        // Attributes missing from the theme fall back to the alertDialogStyle attribute, then to
        // the MaterialAlertDialog style resource.
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(dialogContext, null, R.styleable.MaterialAlertDialog, DEF_STYLE_ATTR, DEF_STYLE_RES);
        // Each inset is a pixel size. When the style leaves one unset, the matching mtrl dimension
        // resource is used instead.
        int insetStart = typedArray.getDimensionPixelSize(R.styleable.MaterialAlertDialog_backgroundInsetStart, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int insetTop = typedArray.getDimensionPixelSize(R.styleable.MaterialAlertDialog_backgroundInsetTop, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));
        int insetEnd = typedArray.getDimensionPixelSize(R.styleable.MaterialAlertDialog_backgroundInsetEnd, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int insetBottom = typedArray.getDimensionPixelSize(R.styleable.MaterialAlertDialog_backgroundInsetBottom, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));
        typedArray.recycle();
        // right-to-left layout: start and end insets change sides
        if (dialogContext.getResources().getConfiguration().getLayoutDirection() == 1) {
            int swap = insetEnd;
            insetEnd = insetStart;
            insetStart = swap;
        }
        // Rect takes left, top, right, bottom. In right-to-left with start 24 and end 16, the
        // stored left is 16 and right is 24.
        this.backgroundInsets = new Rect(insetStart, insetTop, insetEnd, insetBottom);
        // The fill color is required, hence resolveOrThrow. The class name is passed so its
        // failure message can name this builder.
        int surfaceColor = MaterialAttributes.resolveOrThrow(dialogContext, R.attr.colorSurface, MaterialAlertDialogBuilder.class.getCanonicalName());
        MaterialShapeDrawable drawable = new MaterialShapeDrawable(dialogContext, null, DEF_STYLE_ATTR, DEF_STYLE_RES);
        drawable.initializeElevationOverlay(dialogContext);
        drawable.setFillColor(ColorStateList.valueOf(surfaceColor));
        if (Build.VERSION.SDK_INT >= 28) {
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
            // Converted with display metrics: for example, 8dp at density 2.0 gives 16.0 px. The
            // value is computed before the type is checked and is used only if the check below
            // passes.
            float radius = typedValue.getDimension(getContext().getResources().getDisplayMetrics());
            // 5 is a dimension value
            if (typedValue.type == 5 && radius >= 0.0f) {
                drawable.setShapeAppearanceModel(drawable.getShapeAppearanceModel().withCornerSize(radius));
            }
        }
        this.background = drawable;
    }

    /**
     * Returns the theme ID in materialAlertDialogTheme, or 0 when that attribute does not resolve.
     */
    private static int resolveDialogThemeData(Context context) {
        TypedValue typedValue = MaterialAttributes.resolve(context, MATERIAL_ALERT_DIALOG_THEME_OVERLAY);
        if (typedValue != null) return typedValue.data;
        return 0;
    }

    private static Context wrapContext(Context context) {
        int themeId;
        // Resolves the same attribute as resolveDialogThemeData, so the wrapper and the theme ID
        // passed to super come from one source.
        int themeAttr = MATERIAL_ALERT_DIALOG_THEME_OVERLAY;
        TypedValue typedValue = MaterialAttributes.resolve(context, themeAttr);
        if (typedValue == null) {
            themeId = 0;
        } else {
            themeId = typedValue.data;
        }
        // The material overlay is applied first. A nonzero themeId is then layered over it, so its
        // values win wherever both themes set an attribute.
        Context overlayContext = MaterialThemeOverlay.wrap(context, null, DEF_STYLE_ATTR, DEF_STYLE_RES);
        if (themeId != 0) {
            context = new ContextThemeWrapper(overlayContext, themeId);
        } else {
            context = overlayContext;
        }
        return context;
    }

    /**
     * Builds the dialog, sets the shape drawable inset by backgroundInsets as window background and
     * attaches a touch listener holding the same insets.
     */
    @Override
    public final AlertDialog create() {
        AlertDialog alertDialog = super.create();
        Window window = alertDialog.getWindow();
        View decorView = window.getDecorView();
        MaterialShapeDrawable background = this.background;
        // This check fails only when background is null, which skips that step.
        if (background instanceof MaterialShapeDrawable) {
            // Read after super.create() has built the window, so the drawable's elevation matches
            // the decor view's.
            background.setElevation(ViewCompat.getElevation(decorView));
        }
        MaterialShapeDrawable insetBackground = this.background;
        Rect insets = this.backgroundInsets;
        // The inset drawable draws nothing in its margins, so the visible surface is smaller than
        // the window by backgroundInsets on each side.
        window.setBackgroundDrawable(new InsetDrawable(insetBackground, insets.left, insets.top, insets.right, insets.bottom));
        // The listener gets the same Rect instance as the background, so both use identical
        // insets.
        decorView.setOnTouchListener(new InsetDialogOnTouchListener(alertDialog, this.backgroundInsets));
        return alertDialog;
    }
}
