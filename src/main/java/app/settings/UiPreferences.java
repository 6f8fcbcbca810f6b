/*
 * Keeps the app's UI and counter settings in the private SharedPreferences file "ui" through a
 * single Store that all typed properties share. The constructor wires each field to a storage key
 * and a default, and each getter or setter passes that field's KProperty from delegatedProperties.
 * Reads and writes therefore depend on the array index matching the field. The constructor also
 * pins the counter reset time the first time it runs, so later instances read that stored time
 * instead of the clock.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import design.DarkMode;

import java.util.Objects;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import proxy.ProxySort;

import kotlin.reflect.KProperty;

import store.BooleanProperty;
import store.IntProperty;
import store.LongProperty;
import store.SharedPreferenceProvider;
import store.Store;
import store.StringProperty;

import kotlin.jvm.internal.Intrinsics;

public final class UiPreferences {
    // Property references handed to the preference delegates, indexed in field order.
    public static final KProperty<Object>[] delegatedProperties;
    public final BooleanProperty enableVpn;
    public final Store.EnumProperty darkMode;
    public final BooleanProperty proxyExcludeNotSelectable;
    public final BooleanProperty proxySingleLine;
    public final Store.EnumProperty proxySort;
    public final StringProperty proxyLastGroup;
    public final StringProperty proxyLastName;
    public final BooleanProperty accessControlReverse;
    public final BooleanProperty accessControlSystemApp;
    public final LongProperty profileVersion;
    public final IntProperty natShow;
    public final IntProperty natClick;
    public final IntProperty natCtr;
    public final IntProperty intShow;
    public final IntProperty intClick;
    public final IntProperty intCtr;
    public final IntProperty intRewardShow;
    public final IntProperty intRewardClick;
    public final IntProperty intRewardCtr;
    public final LongProperty ctrResetTs;

    static {
        // The size is 20, one slot per property field, and each slot's index is what the accessors
        // below use, for example 14 for intClick and 19 for ctrResetTs; adding a field means
        // growing this array and keeping every index consistent.
        KProperty[] properties = new KProperty[20];
        MutablePropertyReference1Impl enableVpnProperty = new MutablePropertyReference1Impl(UiPreferences.class, "enableVpn", "getEnableVpn()Z", 0);
        // Only the first reference goes through Reflection.mutableProperty1, and its return value
        // is discarded; the array stores the reference object itself.
        Reflection.mutableProperty1(enableVpnProperty);
        properties[0] = enableVpnProperty;
        properties[1] = new MutablePropertyReference1Impl(UiPreferences.class, "darkMode", "getDarkMode()Lcom/cyralix/design/model/DarkMode;", 0);
        properties[2] = new MutablePropertyReference1Impl(UiPreferences.class, "proxyExcludeNotSelectable", "getProxyExcludeNotSelectable()Z", 0);
        properties[3] = new MutablePropertyReference1Impl(UiPreferences.class, "proxySingleLine", "getProxySingleLine()Z", 0);
        properties[4] = new MutablePropertyReference1Impl(UiPreferences.class, "proxySort", "getProxySort()Lcom/cyralix/power/core/model/ProxySort;", 0);
        properties[5] = new MutablePropertyReference1Impl(UiPreferences.class, "proxyLastGroup", "getProxyLastGroup()Ljava/lang/String;", 0);
        properties[6] = new MutablePropertyReference1Impl(UiPreferences.class, "proxyLastName", "getProxyLastName()Ljava/lang/String;", 0);
        properties[7] = new MutablePropertyReference1Impl(UiPreferences.class, "accessControlReverse", "getAccessControlReverse()Z", 0);
        properties[8] = new MutablePropertyReference1Impl(UiPreferences.class, "accessControlSystemApp", "getAccessControlSystemApp()Z", 0);
        properties[9] = new MutablePropertyReference1Impl(UiPreferences.class, "profileVersion", "getProfileVersion()J", 0);
        properties[10] = new MutablePropertyReference1Impl(UiPreferences.class, "natShow", "getNatShow()I", 0);
        properties[11] = new MutablePropertyReference1Impl(UiPreferences.class, "natClick", "getNatClick()I", 0);
        properties[12] = new MutablePropertyReference1Impl(UiPreferences.class, "natCtr", "getNatCtr()I", 0);
        properties[13] = new MutablePropertyReference1Impl(UiPreferences.class, "intShow", "getIntShow()I", 0);
        properties[14] = new MutablePropertyReference1Impl(UiPreferences.class, "intClick", "getIntClick()I", 0);
        properties[15] = new MutablePropertyReference1Impl(UiPreferences.class, "intCtr", "getIntCtr()I", 0);
        properties[16] = new MutablePropertyReference1Impl(UiPreferences.class, "intRewardShow", "getIntRewardShow()I", 0);
        properties[17] = new MutablePropertyReference1Impl(UiPreferences.class, "intRewardClick", "getIntRewardClick()I", 0);
        properties[18] = new MutablePropertyReference1Impl(UiPreferences.class, "intRewardCtr", "getIntRewardCtr()I", 0);
        properties[19] = new MutablePropertyReference1Impl(UiPreferences.class, "ctrResetTs", "getCtrResetTs()J", 0);
        delegatedProperties = properties;
    }

    public UiPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is Context.MODE_PRIVATE, so only this app's processes can read the "ui" file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ui", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context\n            .get…ME, Context.MODE_PRIVATE)");
        // A single Store backs every property, so all twenty values live in the same preferences
        // file.
        Store store = new Store(new SharedPreferenceProvider(sharedPreferences));
        // The string is the stored key and the third argument is the value read while that key is
        // unset; renaming a key orphans the value already saved under the old name.
        this.enableVpn = new BooleanProperty(store, "enable_vpn", true);
        // enumProperty gets both the default and the full values() array, which it uses to turn
        // stored data back into a constant; the result is cast to Store.EnumProperty to fit the
        // field type.
        this.darkMode = (Store.EnumProperty) store.enumProperty("dark_mode", DarkMode.Auto, DarkMode.values());
        this.proxyExcludeNotSelectable = new BooleanProperty(store, "proxy_exclude_not_selectable", true);
        this.proxySingleLine = new BooleanProperty(store, "proxy_single_line", true);
        this.proxySort = (Store.EnumProperty) store.enumProperty("proxy_sort", ProxySort.Default, ProxySort.values());
        // No default is passed here, unlike the other property kinds.
        this.proxyLastGroup = new StringProperty(store, "proxy_last_group");
        this.proxyLastName = new StringProperty(store, "proxy_last_name");
        this.accessControlReverse = new BooleanProperty(store, "access_control_reverse", false);
        this.accessControlSystemApp = new BooleanProperty(store, "access_control_system_app", false);
        // The key "remote_profile_version" differs from the field name, so the key cannot be
        // derived from the field name.
        this.profileVersion = new LongProperty(store, "remote_profile_version", 0L);
        // Each group of three starts with two counters at 0 and a third value that defaults to 30.
        this.natShow = new IntProperty(store, "nat_show", 0);
        this.natClick = new IntProperty(store, "nat_click", 0);
        this.natCtr = new IntProperty(store, "nat_ctr", 30);
        this.intShow = new IntProperty(store, "int_show", 0);
        this.intClick = new IntProperty(store, "int_click", 0);
        this.intCtr = new IntProperty(store, "int_ctr", 30);
        this.intRewardShow = new IntProperty(store, "int_reward_show", 0);
        this.intRewardClick = new IntProperty(store, "int_reward_click", 0);
        this.intRewardCtr = new IntProperty(store, "int_reward_ctr", 30);
        // The clock is read each time this object is constructed; until a reset is stored, the first
        // object built (at install) stores that time as the last reset.
        this.ctrResetTs = new LongProperty(store, "ctr_reset_ts", System.currentTimeMillis());
        // While the key is absent, getCtrResetTs returns the default just taken from the clock,
        // and this writes it back. For example, a first build at time T stores T, and a later
        // build at T+5000 still reads T because the key now exists.
        if (!sharedPreferences.contains("ctr_reset_ts")) setCtrResetTs(getCtrResetTs());
    }

    public final int getIntClick() {
        // The delegate returns a boxed value, so it is cast to Number and unboxed; passing the
        // wrong index would read through another field's property reference.
        return ((Number) this.intClick.getValue(delegatedProperties[14])).intValue();
    }

    public final int getIntRewardClick() {
        return ((Number) this.intRewardClick.getValue(delegatedProperties[17])).intValue();
    }

    public final int getIntRewardShow() {
        return ((Number) this.intRewardShow.getValue(delegatedProperties[16])).intValue();
    }

    public final int getIntShow() {
        return ((Number) this.intShow.getValue(delegatedProperties[13])).intValue();
    }

    public final int getNatClick() {
        return ((Number) this.natClick.getValue(delegatedProperties[11])).intValue();
    }

    public final int getNatShow() {
        return ((Number) this.natShow.getValue(delegatedProperties[10])).intValue();
    }

    public final long getProfileVersion() {
        return ((Number) this.profileVersion.getValue(delegatedProperties[9])).longValue();
    }

    public final boolean getProxyExcludeNotSelectable() {
        // Unboxing the Boolean throws if the delegate ever returns null.
        return (Boolean) this.proxyExcludeNotSelectable.getValue(delegatedProperties[2]);
    }

    public final String getProxyLastGroup() {
        // No default was given for this property, so what comes back before the first set depends
        // on StringProperty.
        return (String) this.proxyLastGroup.getValue(delegatedProperties[5]);
    }

    public final String getProxyLastName() {
        return (String) this.proxyLastName.getValue(delegatedProperties[6]);
    }

    public final void setIntClick(int i) {
        // Setters pass this as the receiver together with the same index their matching getter
        // reads, here 14.
        this.intClick.setValue(this, delegatedProperties[14], i);
    }

    public final void setIntShow(int i) {
        this.intShow.setValue(this, delegatedProperties[13], i);
    }

    public final void setNatClick(int i) {
        this.natClick.setValue(this, delegatedProperties[11], i);
    }

    public final void setNatShow(int i) {
        this.natShow.setValue(this, delegatedProperties[10], i);
    }

    public final void setProxyLastGroup(String str) {
        // Null is rejected with an exception before anything is written; "<set-?>" is the
        // parameter name reported in that exception.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.proxyLastGroup.setValue(this, delegatedProperties[5], str);
    }

    public final ProxySort getProxySort() {
        // The enum property's value is cast straight to ProxySort, one of the constants registered
        // in the constructor.
        return (ProxySort) this.proxySort.getValue(delegatedProperties[4]);
    }

    public final long getCtrResetTs() {
        // The constructor calls this before any setter, so on a fresh file it returns the current
        // time taken at construction.
        return ((Number) this.ctrResetTs.getValue(delegatedProperties[19])).longValue();
    }

    public final void setProxyLastName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.proxyLastName.setValue(this, delegatedProperties[6], str);
    }

    public final void setProfileVersion(long j) {
        // A long value that defaults to 0 until something is stored.
        this.profileVersion.setValue(this, delegatedProperties[9], j);
    }

    public final void setNatCtr(int i) {
        // The setters for natCtr, intCtr and intRewardCtr overwrite values that otherwise default
        // to 30.
        this.natCtr.setValue(this, delegatedProperties[12], i);
    }

    public final void setIntCtr(int i) {
        this.intCtr.setValue(this, delegatedProperties[15], i);
    }

    public final void setIntRewardShow(int i) {
        this.intRewardShow.setValue(this, delegatedProperties[16], i);
    }

    public final void setIntRewardClick(int i) {
        this.intRewardClick.setValue(this, delegatedProperties[17], i);
    }

    public final void setIntRewardCtr(int i) {
        this.intRewardCtr.setValue(this, delegatedProperties[18], i);
    }

    public final int getNatCtr() {
        return ((Number) this.natCtr.getValue(delegatedProperties[12])).intValue();
    }

    public final int getIntCtr() {
        return ((Number) this.intCtr.getValue(delegatedProperties[15])).intValue();
    }

    public final int getIntRewardCtr() {
        return ((Number) this.intRewardCtr.getValue(delegatedProperties[18])).intValue();
    }

    public final void setCtrResetTs(long j) {
        // Writing here replaces the value pinned by the constructor, and later constructions keep
        // it because the key then exists.
        this.ctrResetTs.setValue(this, delegatedProperties[19], j);
    }
}
