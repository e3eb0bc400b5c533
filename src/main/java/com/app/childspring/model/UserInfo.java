/*
 * Holds one user's profile as strings and ints: contact details, place of residence, the chosen
 * school and class, a photo URL and free-text hobby fields. Every field except id and memberid has
 * both a getter and a setter, and those two can only be set. No value is checked or derived, so
 * each reads back exactly as it was stored: null by default for strings and 0 for ints.
 */
package com.app.childspring.model;

public class UserInfo {

	/**
	 * Two separate ids are kept; nothing here relates them, and neither can be read back from this
	 * class.
	 */
	private int id;
	private int memberid;
	private String cnname;
	private String umail;
	/**
	 * Stored as a plain int with no range check; what each number means is left to whoever sets
	 * it.
	 */
	private int gender;
	private String birthdate;
	private String address;
	private String qq;
	private String personalhomepage;
	private String photoUrl;
	private String province;
	private String city;
	private String district;
	private String schoolCode;
	private String schoolName;
	/**
	 * School and class are each held twice, as a code and as a name, and setting one never updates
	 * the other.
	 */
	private String classCode;
	private String className;
	private String idol;
	private String music;
	private String sport;
	private String movie;
	private String book;
	private String otherhobby;

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	/**
	 * The accessors for cnname use the upper-case CNNAME form, and those for qq use QQ, so code
	 * that looks properties up by accessor name must use those spellings.
	 */
	public String getCNNAME() {
		return cnname;
	}

	public void setCNNAME(String cnname) {
		this.cnname = cnname;
	}

	public String getUmail() {
		return umail;
	}

	public void setUmail(String umail) {
		this.umail = umail;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getPersonalhomepage() {
		return personalhomepage;
	}

	public void setPersonalhomepage(String personalhomepage) {
		this.personalhomepage = personalhomepage;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getIdol() {
		return idol;
	}

	public void setIdol(String idol) {
		this.idol = idol;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getOtherhobby() {
		return otherhobby;
	}

	public void setOtherhobby(String otherhobby) {
		this.otherhobby = otherhobby;
	}
}
