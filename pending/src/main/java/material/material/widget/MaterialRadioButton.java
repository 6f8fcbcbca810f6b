package material.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.t_2;

import com.google.android.material.internal.n_2;

import d6.k_2;
import d6.l_2;

import n5.ya_2;

import u6.c_2;

/**
 * Radio button that can tint its button from theme colors; an explicit buttonTint takes
 * precedence.
 */
public final class MaterialRadioButton extends t_2 {
   public static final int[][] TINT_STATES;
   public static final int DEF_STYLE_RES;
   public ColorStateList materialThemeColorsTintList;
   public boolean useMaterialThemeColors;

   public MaterialRadioButton(Context context, AttributeSet attrs) {
      // Attributes below are read from getContext(), the context passed to super, rather than from
      // the constructor argument.
      super(a7.a_2.a(context, attrs, d6.b_2.radioButtonStyle, DEF_STYLE_RES), attrs, d6.b_2.radioButtonStyle);
      Context themedContext = this.getContext();

      TypedArray attributes = n_2.d(themedContext, attrs, l_2.MaterialRadioButton, d6.b_2.radioButtonStyle, DEF_STYLE_RES);
      // Tint is set only when the attribute is present, so without it the tint applied by super is
      // kept.
      if (attributes.hasValue(l_2.MaterialRadioButton_buttonTint)) {
         this.setButtonTintList(c_2.a(themedContext, attributes, l_2.MaterialRadioButton_buttonTint));
      }

      // Only stored here; the theme tint itself is applied in onAttachedToWindow.
      this.useMaterialThemeColors = attributes.getBoolean(l_2.MaterialRadioButton_useMaterialThemeColors, false);
      // Must follow the last attribute read, since a recycled TypedArray may not be read again.
      attributes.recycle();
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Applies the theme tint only when no tint list is set, so a tint from XML or code is not
      // overwritten.
      if (this.useMaterialThemeColors && this.getButtonTintList() == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   /**
    * Built on first use and then cached, so later theme changes do not rebuild it.
    */
   private ColorStateList getMaterialThemeColorsTintList() {
      if (this.materialThemeColorsTintList == null) {
         int colorControlActivated = ya_2.i(this, d6.b_2.colorControlActivated);
         int colorOnSurface = ya_2.i(this, d6.b_2.colorOnSurface);
         int colorSurface = ya_2.i(this, d6.b_2.colorSurface);
         // Entry i pairs with TINT_STATES row i. Both disabled rows use the same arguments, so
         // checked and unchecked look the same when disabled.
         int[] colors = new int[TINT_STATES.length];
         colors[0] = ya_2.m(colorSurface, colorControlActivated, 1.0F);
         colors[1] = ya_2.m(colorSurface, colorOnSurface, 0.54F);
         colors[2] = ya_2.m(colorSurface, colorOnSurface, 0.38F);
         colors[3] = ya_2.m(colorSurface, colorOnSurface, 0.38F);
         this.materialThemeColorsTintList = new ColorStateList(TINT_STATES, colors);
      }

      return this.materialThemeColorsTintList;
   }

   /**
    * Passing false sets the tint list to null, which also drops any buttonTint from XML.
    */
   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      this.setButtonTintList(useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
   }

   static {
      // Rows are enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked. A
      // negative id means the state is absent. ColorStateList uses the first matching row, so the
      // order and the colors array must stay aligned.
      TINT_STATES = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
      DEF_STYLE_RES = k_2.Widget_MaterialComponents_CompoundButton_RadioButton;
   }
}
