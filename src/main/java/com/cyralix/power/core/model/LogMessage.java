package com.cyralix.power.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import cb.f_2;

import db.j_2;

import fb.p0_2;
import fb.s_2;
import fb.x_2;
import fb.z0_2;

import g1.d_2;

import java.util.Date;

import parcel.DateSerializer;
import parcel.ParcelDecoder;
import parcel.ParcelEncoder;

import x6.e_2;

public final class LogMessage implements Parcelable {
    public static final Parcelable.Creator<LogMessage> CREATOR = new Creator();
    public final Level level;
    public final String message;
    public final Date time;

    public LogMessage(int seen, Level level, String message, Date time) {
        // Each bit marks a field that was read; all three are required.
        if (7 != (seen&7)) {
            // Reports the missing fields and does not return.
            j_2.p(seen, 7, LogMessageSerializer.descriptor);
            throw null;
        } else {
            this.level = level;
            this.message = message;
            this.time = time;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three fields that equals compares, so equal messages hash alike.
        return d_2.a(this.message, this.level.hashCode() * 31, 31) + this.time.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = android.support.v4.media.b_2.a("LogMessage(level=");
        builder.append(this.level);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", time=");
        builder.append(this.time);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Both writing and reading go through LogMessageSerializer, so a parcel always round-trips
        // in the same field layout.
        e_2.e(parcel, "parcel");
        LogMessageSerializer logMessageSerializer = LogMessageSerializer.INSTANCE;
        ParcelEncoder parcelEncoder = new ParcelEncoder(parcel);
        logMessageSerializer.e(parcelEncoder, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LogMessage)) {
            return false;
        }
        LogMessage other = (LogMessage) o;
        // Levels are enum constants, so reference comparison is enough.
        if (this.level != other.level) {
            return false;
        }
        if (!e_2.a(this.message, other.message)) {
            return false;
        }
        if (!e_2.a(this.time, other.time)) {
            return false;
        }
        return true;
    }

    public enum Level {
        Debug,
        Info,
        Warning,
        Error,
        Silent,
        Unknown;

        public static final class LevelSerializer implements x_2 {
            public static final LevelSerializer INSTANCE = new LevelSerializer();
            public static final s_2 descriptor;

            @Override
            public final Object c(eb.d_2 decoder) {
                e_2.e(decoder, "decoder");
                // Levels travel as their ordinal, so reordering or inserting constants changes
                // what older parcels decode to. An ordinal outside 0..5 throws an index exception
                // here.
                return Level.values()[decoder.y(descriptor)];
            }

            @Override
            public final void e(eb.e_2 encoder, Object obj) {
                Level level = (Level) obj;
                e_2.e(encoder, "encoder");
                e_2.e(level, "value");
                encoder.j(descriptor, level.ordinal());
            }

            @Override
            public final db.e_2 a() {
                return descriptor;
            }

            @Override
            public final cb.b_2<?>[] b() {
                return new cb.b_2[0];
            }

            @Override
            public final void d() {
            }

            static {
                // Names must stay in the same order as the constants, because the index written is
                // the ordinal.
                s_2 desc = new s_2("com.cyralix.power.core.model.LogMessage.Level", 6);
                desc.m("debug", false);
                desc.m("info", false);
                desc.m("warning", false);
                desc.m("error", false);
                desc.m("silent", false);
                desc.m("unknown", false);
                descriptor = desc;
            }
        }

        private Level() {
        }
    }

    public static final class LogMessageSerializer implements x_2 {
        public static final LogMessageSerializer INSTANCE = new LogMessageSerializer();
        public static final p0_2 descriptor;

        @Override
        public final Object c(eb.d_2 decoder) {
            e_2.e(decoder, "decoder");
            p0_2 desc = descriptor;
            eb.b_2 composite = decoder.a(desc);
            boolean sequential = composite.r();
            Object level = null;
            String message;
            Object time;
            int seen;
            if (sequential) {
                // In sequential mode every field is read once, in index order, so all three bits
                // are set at once.
                level = composite.H(desc, 0, Level.LevelSerializer.INSTANCE, null);
                message = composite.s(desc, 1);
                time = composite.H(desc, 2, DateSerializer.INSTANCE, null);
                seen = 7;
            } else {
                message = null;
                time = null;
                seen = 0;
                boolean reading = true;
                // Fields may arrive in any order until the decoder returns -1. Each field sets its
                // own bit (level 1, message 2, time 4), so a complete read ends with seen equal to
                // 7.
                while (reading) {
                    int index = composite.q(desc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // The earlier value is passed in, so a field that appears twice ends with
                        // the later read.
                        level = composite.H(desc, 0, Level.LevelSerializer.INSTANCE, level);
                        seen |= 1;
                    } else if (index == 1) {
                        message = composite.s(desc, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        time = composite.H(desc, 2, DateSerializer.INSTANCE, time);
                        seen |= 4;
                    } else {
                        // An index other than 0, 1, 2 or -1 means the input does not match this
                        // descriptor.
                        throw new f_2(index);
                    }
                }
            }
            // The structure is closed before the object is built, so a missing field is only
            // reported after the whole input is consumed.
            composite.b(desc);
            return new LogMessage(seen, (Level) level, message, (Date) time);
        }

        @Override
        public final void e(eb.e_2 encoder, Object obj) {
            LogMessage logMessage = (LogMessage) obj;
            e_2.e(encoder, "encoder");
            e_2.e(logMessage, "value");
            p0_2 desc = descriptor;
            eb.c_2 output = encoder.a(desc);
            e_2.e(output, "output");
            e_2.e(desc, "serialDesc");
            // Written in the same index order the descriptor declares: level 0, message 1, time 2.
            output.r(desc, 0, Level.LevelSerializer.INSTANCE, logMessage.level);
            output.t(desc, 1, logMessage.message);
            output.r(desc, 2, DateSerializer.INSTANCE, logMessage.time);
            output.b(desc);
        }

        @Override
        public final db.e_2 a() {
            return descriptor;
        }

        @Override
        public final cb.b_2<?>[] b() {
            // Child serializers are listed by element index and must match the descriptor order.
            return new cb.b_2[]{Level.LevelSerializer.INSTANCE, z0_2.a, DateSerializer.INSTANCE};
        }

        @Override
        public final void d() {
        }

        static {
            LogMessageSerializer logMessageSerializer = INSTANCE;
            p0_2 desc = new p0_2("com.cyralix.power.core.model.LogMessage", logMessageSerializer, 3);
            desc.m("level", false);
            desc.m("message", false);
            desc.m("time", false);
            descriptor = desc;
        }
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            e_2.e(parcel, "parcel");
            LogMessageSerializer logMessageSerializer = LogMessageSerializer.INSTANCE;
            ParcelDecoder parcelDecoder = new ParcelDecoder(parcel);
            return (LogMessage) logMessageSerializer.c(parcelDecoder);
        }

        @Override
        public final Object[] newArray(int i) {
            return new LogMessage[i];
        }
    }
}
