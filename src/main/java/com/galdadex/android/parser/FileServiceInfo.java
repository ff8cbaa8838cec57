/*
 * Carries one file's name, path and date plus 25 further string settings, and moves them between
 * Android components as a Parcelable. Callers build it from a name and path and fill the rest
 * through setters. writeToParcel writes all 28 strings in a fixed sequence, and CREATOR rebuilds
 * an instance through the Parcel constructor, which reads them back in that same sequence.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class FileServiceInfo implements Parcelable {

	/**
	 * mFileName, mFileDate and mFilPath have no initializer, so they stay null until set; the
	 * remaining fields on this line start as empty strings.
	 */
	private String mFileName, mFileDate, mFilPath, minutes = "", amount = "",
			baseRate = "", serviceName = "", audioQuality = "", speaker = "",
			turnAroundTime = "", instruction = "";

	/**
	 * Six of these start as the string "0" rather than empty: audioBgNoice, audioLowSpeaking,
	 * audioPSeaking, audioPoorlyRecord, audioThinkAccent and audioMedical. audioTimeStamp and the
	 * three Text fields start empty.
	 */
	private String audioBgNoice = "0", audioLowSpeaking = "0", audioPSeaking = "0",
			audioPoorlyRecord = "0", audioThinkAccent = "0", audioTimeStamp = "",
			audioMedical = "0", audioThinkAccentText = "", audioTimeStampText = "", audioMedicalText = "";

	/**
	 * All start empty except extraTimeStampSubServices_rate, which starts as "0" like the flags
	 * above.
	 */
	private String speakerMul = "",  extraVerbatim = "", extraGrammarCorrect = "", extraNotarization = "", extraTimeStamp = "",
			extraTimeStampSubServices = "", extraTimeStampSubServices_rate = "0";

	/**
	 * Sets only name and path; every other field keeps its initial value, and mFileDate stays null
	 * until setFileDate is called.
	 */
	public FileServiceInfo(String filename, String filePath) {
		this.mFileName = filename;
		this.mFilPath = filePath;
	}

	/**
	 * Field initializers run first, then readFromParcel overwrites all 28 fields, so the "0" and
	 * empty defaults never survive unparceling; a field written as null comes back null.
	 */
	public FileServiceInfo(Parcel in) {
		readFromParcel(in);
	}


	public void setFileName(String filename) {
		this.mFileName = filename;
	}

	public void setFilPath(String filePath) {
		this.mFilPath = filePath;
	}

	public String getFileDate() {
		return mFileDate;
	}

	public void setFileDate(String fileDate) {
		this.mFileDate = fileDate;
	}

	public String getFilPath() {
		return mFilPath;
	}

	public String getFilename() {
		return mFileName;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBaseRate() {
		return baseRate;
	}

	public void setBaseRate(String baseRate) {
		this.baseRate = baseRate;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getAudioQuality() {
		return audioQuality;
	}

	public void setAudioQuality(String audioQuality) {
		this.audioQuality = audioQuality;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public String getTurnAroundTime() {
		return turnAroundTime;
	}

	public void setTurnAroundTime(String turnAroundTime) {
		this.turnAroundTime = turnAroundTime;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getAudioBgNoice() {
		return audioBgNoice;
	}

	public void setAudioBgNoice(String audioBgNoice) {
		this.audioBgNoice = audioBgNoice;
	}

	public String getAudioLowSpeaking() {
		return audioLowSpeaking;
	}

	public void setAudioLowSpeaking(String audioLowSpeaking) {
		this.audioLowSpeaking = audioLowSpeaking;
	}

	public String getAudioPSeaking() {
		return audioPSeaking;
	}

	public void setAudioPSeaking(String audioPSeaking) {
		this.audioPSeaking = audioPSeaking;
	}

	public String getAudioPoorlyRecord() {
		return audioPoorlyRecord;
	}

	public void setAudioPoorlyRecord(String audioPoorlyRecord) {
		this.audioPoorlyRecord = audioPoorlyRecord;
	}

	public String getAudioThinkAccent() {
		return audioThinkAccent;
	}

	public void setAudioThinkAccent(String audioThinkAccent) {
		this.audioThinkAccent = audioThinkAccent;
	}

	public String getAudioTimeStamp() {
		return audioTimeStamp;
	}

	public void setAudioTimeStamp(String audioTimeStamp) {
		this.audioTimeStamp = audioTimeStamp;
	}

	public String getAudioMedical() {
		return audioMedical;
	}

	public void setAudioMedical(String audioMedical) {
		this.audioMedical = audioMedical;
	}

	public String getAudioThinkAccentText() {
		return audioThinkAccentText;
	}

	public void setAudioThinkAccentText(String audioThinkAccentText) {
		this.audioThinkAccentText = audioThinkAccentText;
	}

	public String getAudioTimeStampText() {
		return audioTimeStampText;
	}

	public void setAudioTimeStampText(String audioTimeStampText) {
		this.audioTimeStampText = audioTimeStampText;
	}

	public String getAudioMedicalText() {
		return audioMedicalText;
	}

	public void setAudioMedicalText(String audioMedicalText) {
		this.audioMedicalText = audioMedicalText;
	}

	public String getSpeakerMul() {
		return speakerMul;
	}

	public void setSpeakerMul(String speakerMul) {
		this.speakerMul = speakerMul;
	}

	public String getExtraVerbatim() {
		return extraVerbatim;
	}

	public void setExtraVerbatim(String extraVerbatim) {
		this.extraVerbatim = extraVerbatim;
	}

	public String getExtraGrammarCorrect() {
		return extraGrammarCorrect;
	}

	public void setExtraGrammarCorrect(String extraGrammarCorrect) {
		this.extraGrammarCorrect = extraGrammarCorrect;
	}

	public String getExtraNotarization() {
		return extraNotarization;
	}

	public void setExtraNotarization(String extraNotarization) {
		this.extraNotarization = extraNotarization;
	}

	public String getExtraTimeStamp() {
		return extraTimeStamp;
	}

	public void setExtraTimeStamp(String extraTimeStamp) {
		this.extraTimeStamp = extraTimeStamp;
	}

	public String getExtraTimeStampSubServices() {
		return extraTimeStampSubServices;
	}

	public void setExtraTimeStampSubServices(String extraTimeStampSubServices) {
		this.extraTimeStampSubServices = extraTimeStampSubServices;
	}

	public String getExtraTimeStampSubServices_rate() {
		return extraTimeStampSubServices_rate;
	}

	public void setExtraTimeStampSubServices_rate(
			String extraTimeStampSubServices_rate) {
		this.extraTimeStampSubServices_rate = extraTimeStampSubServices_rate;
	}

	/**
	 * Returns 0 because only strings are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The sequence of these 28 writes is the record layout and must match readFromParcel exactly.
	 * Suppose a field were inserted after amount here without the same change there: baseRate
	 * would receive the new field's value, serviceName would receive baseRate's, and every later
	 * field would shift by one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeString(mFileDate);
		dest.writeString(mFilPath);
		dest.writeString(minutes);
		dest.writeString(amount);
		dest.writeString(baseRate);
		dest.writeString(serviceName);
		dest.writeString(audioQuality);
		dest.writeString(speaker);
		dest.writeString(turnAroundTime);
		dest.writeString(instruction);
		dest.writeString(audioBgNoice);
		dest.writeString(audioLowSpeaking);
		dest.writeString(audioPSeaking);
		dest.writeString(audioPoorlyRecord);
		dest.writeString(audioThinkAccent);
		dest.writeString(audioTimeStamp);
		dest.writeString(audioMedical);
		dest.writeString(audioThinkAccentText);
		dest.writeString(audioTimeStampText);
		dest.writeString(audioMedicalText);
		dest.writeString(speakerMul);
		dest.writeString(extraVerbatim);
		dest.writeString(extraGrammarCorrect);
		dest.writeString(extraNotarization);
		dest.writeString(extraTimeStamp);
		dest.writeString(extraTimeStampSubServices);
		dest.writeString(extraTimeStampSubServices_rate);
	}

	/**
	 * Reads one readString per field in the order writeToParcel writes them. It can also be called
	 * on an existing instance to replace all of its fields from a Parcel positioned at the start
	 * of such a record.
	 */
	public void readFromParcel(Parcel source) {
		mFileName = source.readString();
		mFileDate = source.readString();
		mFilPath = source.readString();
		minutes = source.readString();
		amount = source.readString();
		baseRate = source.readString();
		serviceName = source.readString();
		audioQuality = source.readString();
		speaker = source.readString();
		turnAroundTime = source.readString();
		instruction = source.readString();
		audioBgNoice = source.readString();
		audioLowSpeaking = source.readString();
		audioPSeaking = source.readString();
		audioPoorlyRecord = source.readString();
		audioThinkAccent = source.readString();
		audioTimeStamp = source.readString();
		audioMedical = source.readString();
		audioThinkAccentText = source.readString();
		audioTimeStampText = source.readString();
		audioMedicalText = source.readString();
		speakerMul = source.readString();
		extraVerbatim = source.readString();
		extraGrammarCorrect = source.readString();
		extraNotarization = source.readString();
		extraTimeStamp = source.readString();
		extraTimeStampSubServices = source.readString();
		extraTimeStampSubServices_rate = source.readString();
	}

	/**
	 * Static field that Parcel readers use to rebuild instances; newArray only allocates an array
	 * whose slots are null.
	 */
	public static final Creator<FileServiceInfo> CREATOR = new Creator<FileServiceInfo>() {
		@Override
		public FileServiceInfo createFromParcel(Parcel parcel) {
			return new FileServiceInfo(parcel);
		}

		@Override
		public FileServiceInfo[] newArray(int i) {
			return new FileServiceInfo[i];
		}
	};
}
