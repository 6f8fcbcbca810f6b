/*
 * Backs settings with SharedPreferences. Each Property subclass reads and writes one value type
 * under its key, getValue reads the preference on every access, and setValue writes through an
 * editor. Nothing is cached, so two properties on the same key see each other's writes. A key
 * never written reads as the property's default.
 */
package store

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/** The shared preferences a [Store] keeps its values in. */
class SharedPreferenceProvider(val preferences: SharedPreferences)

/** Settings kept under string keys; each property reads and writes its key at once. */
class Store(val provider: SharedPreferenceProvider) {
    /**
     * Builds an EnumProperty from the constants passed in; usually the enum's values() is passed.
     */
    fun <E : Enum<E>> enumProperty(key: String, defaultValue: E, values: Array<E>): Property<E> =
        EnumProperty(this, key, defaultValue, values)

    /** An enum kept by its constant's name; a name no constant has reads as the default. */
    class EnumProperty<E : Enum<E>>(store: Store, key: String, defaultValue: E, private val values: Array<E>) :
        Property<E>(store, key, defaultValue) {
        override fun read(preferences: SharedPreferences) =
            preferences.getString(key, null).let { name -> values.firstOrNull { it.name == name } } ?: defaultValue

        override fun write(editor: SharedPreferences.Editor, value: E) {
            editor.putString(key, value.name)
        }
    }
}

/** One setting of a [Store], read as [defaultValue] until it is first written. */
abstract class Property<T>(val store: Store, val key: String, val defaultValue: T) {
    protected abstract fun read(preferences: SharedPreferences): T

    protected abstract fun write(editor: SharedPreferences.Editor, value: T)

    /**
     * Reads the preferences fresh on each call, with no cached value.
     */
    fun getValue(property: KProperty<*>): T = read(store.provider.preferences)

    fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = store.provider.preferences.edit()
        write(editor, value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // it returns nothing and reports no disk failure.
        editor.apply()
    }
}

class BooleanProperty(store: Store, key: String, defaultValue: Boolean) : Property<Boolean>(store, key, defaultValue) {
    /**
     * A key that holds a value of another type makes getBoolean throw ClassCastException. The same
     * holds for the Int, Long and String reads below.
     */
    override fun read(preferences: SharedPreferences) = preferences.getBoolean(key, defaultValue)

    override fun write(editor: SharedPreferences.Editor, value: Boolean) {
        editor.putBoolean(key, value)
    }
}

class IntProperty(store: Store, key: String, defaultValue: Int) : Property<Int>(store, key, defaultValue) {
    override fun read(preferences: SharedPreferences) = preferences.getInt(key, defaultValue)

    override fun write(editor: SharedPreferences.Editor, value: Int) {
        editor.putInt(key, value)
    }
}

class LongProperty(store: Store, key: String, defaultValue: Long) : Property<Long>(store, key, defaultValue) {
    override fun read(preferences: SharedPreferences) = preferences.getLong(key, defaultValue)

    override fun write(editor: SharedPreferences.Editor, value: Long) {
        editor.putLong(key, value)
    }
}

class StringProperty(store: Store, key: String) : Property<String>(store, key, "") {
    /**
     * The elvis covers a null return, so read never yields null. A missing key gives the empty
     * default.
     */
    override fun read(preferences: SharedPreferences) = preferences.getString(key, defaultValue) ?: defaultValue

    override fun write(editor: SharedPreferences.Editor, value: String) {
        editor.putString(key, value)
    }
}
