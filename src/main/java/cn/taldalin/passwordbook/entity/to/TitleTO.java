package cn.taldalin.passwordbook.entity.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored title: its logic id and its text. Parcelable, so it travels in intents and
 * fragment arguments.
 */
public class TitleTO implements Parcelable {
	public long logicId;
	public String content;

	public TitleTO() {
	}

	public TitleTO(long logicId, String content) {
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

	public static final Creator<TitleTO> CREATOR = new Creator<TitleTO>() {
		@Override
		public TitleTO createFromParcel(Parcel source) {
			return new TitleTO(source.readLong(), source.readString());
		}

		@Override
		public TitleTO[] newArray(int size) {
			return new TitleTO[size];
		}
	};
}
