package cn.taldalin.passwordbook.entity.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored account: its logic id and its text. Parcelable, so it travels in intents and
 * fragment arguments.
 */
public class AccountTO implements Parcelable {
	public long logicId;
	public String content;

	public AccountTO() {
	}

	public AccountTO(long logicId, String content) {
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

	public static final Creator<AccountTO> CREATOR = new Creator<AccountTO>() {
		@Override
		public AccountTO createFromParcel(Parcel source) {
			return new AccountTO(source.readLong(), source.readString());
		}

		@Override
		public AccountTO[] newArray(int size) {
			return new AccountTO[size];
		}
	};
}
