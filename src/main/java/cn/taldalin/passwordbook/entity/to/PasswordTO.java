package cn.taldalin.passwordbook.entity.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored password: its logic id and its text. Parcelable, so it travels in intents and
 * fragment arguments.
 */
public class PasswordTO implements Parcelable {
	public long logicId;
	public String content;

	public PasswordTO() {
	}

	public PasswordTO(long logicId, String content) {
		this.logicId = logicId;
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(logicId);
		dest.writeString(content);
	}

	public static final Creator<PasswordTO> CREATOR = new Creator<PasswordTO>() {
		@Override
		public PasswordTO createFromParcel(Parcel source) {
			return new PasswordTO(source.readLong(), source.readString());
		}

		@Override
		public PasswordTO[] newArray(int size) {
			return new PasswordTO[size];
		}
	};
}
