package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import design.DarkMode;

import java.util.Objects;

import na.m_2;
import na.x_2;

import proxy.ProxySort;

import sa.i_2;

import store.BooleanProperty;
import store.IntProperty;
import store.LongProperty;
import store.SharedPreferenceProvider;
import store.Store;
import store.StringProperty;

import x6.e_2;

/**
 * Persisted UI settings and counters, each kept under a key in the private "ui" shared-preferences
 * file.
 */
public final class UiPreferences {
    // Property references handed to the preference delegates, indexed in field order.
    public static final i_2<Object>[] delegatedProperties;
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
        // One slot per property field, in field order. The accessors read these slots by fixed
        // index, so adding or reordering a field means renumbering every index use. For example,
        // slot 14 is intClick and slot 17 is intRewardClick.
        i_2[] properties = new i_2[20];
        m_2 enableVpnProperty = new m_2(UiPreferences.class, "enableVpn", "getEnableVpn()Z");
        Objects.requireNonNull(x_2.a);
        properties[0] = enableVpnProperty;
        properties[1] = new m_2(UiPreferences.class, "darkMode", "getDarkMode()Lcom/cyralix/design/model/DarkMode;");
        properties[2] = new m_2(UiPreferences.class, "proxyExcludeNotSelectable", "getProxyExcludeNotSelectable()Z");
        properties[3] = new m_2(UiPreferences.class, "proxySingleLine", "getProxySingleLine()Z");
        properties[4] = new m_2(UiPreferences.class, "proxySort", "getProxySort()Lcom/cyralix/power/core/model/ProxySort;");
        properties[5] = new m_2(UiPreferences.class, "proxyLastGroup", "getProxyLastGroup()Ljava/lang/String;");
        properties[6] = new m_2(UiPreferences.class, "proxyLastName", "getProxyLastName()Ljava/lang/String;");
        properties[7] = new m_2(UiPreferences.class, "accessControlReverse", "getAccessControlReverse()Z");
        properties[8] = new m_2(UiPreferences.class, "accessControlSystemApp", "getAccessControlSystemApp()Z");
        properties[9] = new m_2(UiPreferences.class, "profileVersion", "getProfileVersion()J");
        properties[10] = new m_2(UiPreferences.class, "natShow", "getNatShow()I");
        properties[11] = new m_2(UiPreferences.class, "natClick", "getNatClick()I");
        properties[12] = new m_2(UiPreferences.class, "natCtr", "getNatCtr()I");
        properties[13] = new m_2(UiPreferences.class, "intShow", "getIntShow()I");
        properties[14] = new m_2(UiPreferences.class, "intClick", "getIntClick()I");
        properties[15] = new m_2(UiPreferences.class, "intCtr", "getIntCtr()I");
        properties[16] = new m_2(UiPreferences.class, "intRewardShow", "getIntRewardShow()I");
        properties[17] = new m_2(UiPreferences.class, "intRewardClick", "getIntRewardClick()I");
        properties[18] = new m_2(UiPreferences.class, "intRewardCtr", "getIntRewardCtr()I");
        properties[19] = new m_2(UiPreferences.class, "ctrResetTs", "getCtrResetTs()J");
        delegatedProperties = properties;
    }

    public UiPreferences(Context context) {
        e_2.e(context, "context");
        // Mode 0 is Context.MODE_PRIVATE. The file name and each key string below are what gets
        // persisted, so renaming one leaves the earlier stored value unreachable.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ui", 0);
        e_2.d(sharedPreferences, "context\n            .get…ME, Context.MODE_PRIVATE)");
        Store store = new Store(new SharedPreferenceProvider(sharedPreferences));
        this.enableVpn = new BooleanProperty(store, "enable_vpn", true);
        this.darkMode = (Store.EnumProperty) store.enumProperty("dark_mode", DarkMode.Auto, DarkMode.values());
        this.proxyExcludeNotSelectable = new BooleanProperty(store, "proxy_exclude_not_selectable", true);
        this.proxySingleLine = new BooleanProperty(store, "proxy_single_line", true);
        this.proxySort = (Store.EnumProperty) store.enumProperty("proxy_sort", ProxySort.Default, ProxySort.values());
        this.proxyLastGroup = new StringProperty(store, "proxy_last_group");
        this.proxyLastName = new StringProperty(store, "proxy_last_name");
        this.accessControlReverse = new BooleanProperty(store, "access_control_reverse", false);
        this.accessControlSystemApp = new BooleanProperty(store, "access_control_system_app", false);
        // The key differs from the field name: profileVersion is stored under
        // "remote_profile_version".
        this.profileVersion = new LongProperty(store, "remote_profile_version", 0L);
        this.natShow = new IntProperty(store, "nat_show", 0);
        this.natClick = new IntProperty(store, "nat_click", 0);
        // Each ctr property is given 30, while its matching show and click counters are given 0.
        this.natCtr = new IntProperty(store, "nat_ctr", 30);
        this.intShow = new IntProperty(store, "int_show", 0);
        this.intClick = new IntProperty(store, "int_click", 0);
        this.intCtr = new IntProperty(store, "int_ctr", 30);
        this.intRewardShow = new IntProperty(store, "int_reward_show", 0);
        this.intRewardClick = new IntProperty(store, "int_reward_click", 0);
        this.intRewardCtr = new IntProperty(store, "int_reward_ctr", 30);
        // The clock is read each time this object is constructed. Two instances built at different
        // moments therefore pass different values here.
        this.ctrResetTs = new LongProperty(store, "ctr_reset_ts", System.currentTimeMillis());
    }

    public final int getIntClick() {
        // The stored value arrives as Object and is read through Number before narrowing to int.
        // The index must stay in step with the intClick slot.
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
        // Goes through Number and then to long, matching the LongProperty behind slot 9.
        return ((Number) this.profileVersion.getValue(delegatedProperties[9])).longValue();
    }

    public final boolean getProxyExcludeNotSelectable() {
        // Unboxing the Boolean throws NullPointerException if the property yields null.
        return (Boolean) this.proxyExcludeNotSelectable.getValue(delegatedProperties[2]);
    }

    public final String getProxyLastGroup() {
        return (String) this.proxyLastGroup.getValue(delegatedProperties[5]);
    }

    public final String getProxyLastName() {
        return (String) this.proxyLastName.getValue(delegatedProperties[6]);
    }

    public final void setIntClick(int i) {
        // Slot 14 must be the same one getIntClick reads, or the setter and getter would refer to
        // different property references.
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
        e_2.e(str, "<set-?>");
        this.proxyLastGroup.setValue(this, delegatedProperties[5], str);
    }
}
