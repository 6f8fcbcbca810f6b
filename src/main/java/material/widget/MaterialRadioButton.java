/*
 * A radio button that can tint its button from theme colors. The constructor wraps the context in
 * a Material theme overlay, applies any explicit buttonTint and records useMaterialThemeColors. On
 * attach, if that flag is set and no tint list exists yet, it builds a four-state tint from
 * colorControlActivated, colorOnSurface and colorSurface, caches it and installs it.
 */
package material.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialRadioButton extends AppCompatRadioButton {
   /**
    * Four state sets that ColorStateList checks in order: enabled and checked, enabled and
    * unchecked, disabled and checked, disabled and unchecked. A negated id means the state must be
    * absent, so every combination is matched.
    */
   public static final int[][] TINT_STATES;
   public static final int DEF_STYLE_RES;
   public ColorStateList materialThemeColorsTintList;
   public boolean useMaterialThemeColors;

   public MaterialRadioButton(Context context, AttributeSet attrs) {
      // The superclass keeps the overlay-wrapped context, so getContext() below returns the themed
      // context.
      super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, DEF_STYLE_RES), attrs, R.attr.radioButtonStyle);
      Context themedContext = this.getContext();

      // Uses the same defStyleAttr and DEF_STYLE_RES as the super call, so the default style
      // values match.
      TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, DEF_STYLE_RES);
      if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
         this.setButtonTintList(MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialRadioButton_buttonTint));
      }

      this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
      // The TypedArray is recycled once read, and no attribute is read after this line.
      attributes.recycle();
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The theme tint is applied only if the flag is on and no tint list exists yet, so a tint
      // set from XML or in code before attach is kept.
      if (this.useMaterialThemeColors && this.getButtonTintList() == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   /**
    * Built on the first call and reused afterwards, so theme attributes are read only once per
    * view.
    */
   private ColorStateList getMaterialThemeColorsTintList() {
      if (this.materialThemeColorsTintList == null) {
         int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
         int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
         int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
         int[] colors = new int[TINT_STATES.length];
         // colors[i] pairs with TINT_STATES[i]; layer draws the second color at the given alpha
         // over colorSurface. For example, index 1 is colorOnSurface at 54% over colorSurface, and
         // both disabled states use 38%.
         colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
         colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
         colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
         colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
         this.materialThemeColorsTintList = new ColorStateList(TINT_STATES, colors);
      }

      return this.materialThemeColorsTintList;
   }

   /**
    * Passing false sets the tint to null, which removes any tint, including one from buttonTint.
    */
   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      this.setButtonTintList(useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
   }

   static {
      TINT_STATES = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
      DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
   }
}
