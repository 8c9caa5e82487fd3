/*
 * Holds a named profile of twelve integers, six in l-prefixed and six in r-prefixed fields keyed
 * 250 to 8000, with getters and setters and a field-by-field equality check.
 */
package com.zenrelor.acehearing;

//User profile data class 
//All the data with a User
public class Profile {
	public static final String identifier = "zenrelor";
	
	public String name; // profile name	
	public int l250;
	public int l500;
	public int l1000;
	public int l2000;
	public int l4000;
	public int l8000;
	public int r250;
	public int r500;
	public int r1000;
	public int r2000;
	public int r4000;
	public int r8000;

	/**
	 * Takes the six r values before the six l values, unlike the field order, so arguments must
	 * follow this signature.
	 */
	public Profile(String name, int r250, int r500, int r1000, int r2000,
			int r4000, int r8000, int l250, int l500, int l1000, int l2000,
			int l4000, int l8000) {
		super();
		this.name = name;
		this.l250 = l250;
		this.l500 = l500;
		this.l1000 = l1000;
		this.l2000 = l2000;
		this.l4000 = l4000;
		this.l8000 = l8000;
		this.r250 = r250;
		this.r500 = r500;
		this.r1000 = r1000;
		this.r2000 = r2000;
		this.r4000 = r4000;
		this.r8000 = r8000;
	}
	
	public Profile(){
		super();
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getL250() {
		return l250;
	}
	public void setL250(int l250) {
		this.l250 = l250;
	}
	public int getL500() {
		return l500;
	}
	public void setL500(int l500) {
		this.l500 = l500;
	}
	public int getL1000() {
		return l1000;
	}
	public void setL1000(int l1000) {
		this.l1000 = l1000;
	}
	public int getL2000() {
		return l2000;
	}
	public void setL2000(int l2000) {
		this.l2000 = l2000;
	}
	public int getL4000() {
		return l4000;
	}
	public void setL4000(int l4000) {
		this.l4000 = l4000;
	}
	public int getL8000() {
		return l8000;
	}
	public void setL8000(int l8000) {
		this.l8000 = l8000;
	}
	public int getR250() {
		return r250;
	}
	public void setR250(int r250) {
		this.r250 = r250;
	}
	public int getR500() {
		return r500;
	}
	public void setR500(int r500) {
		this.r500 = r500;
	}
	public int getR1000() {
		return r1000;
	}
	public void setR1000(int r1000) {
		this.r1000 = r1000;
	}
	public int getR2000() {
		return r2000;
	}
	public void setR2000(int r2000) {
		this.r2000 = r2000;
	}
	public int getR4000() {
		return r4000;
	}
	public void setR4000(int r4000) {
		this.r4000 = r4000;
	}
	public int getR8000() {
		return r8000;
	}
	public void setR8000(int r8000) {
		this.r8000 = r8000;
	}
	
	/**
	 * The argument is cast unchecked, so comparing with null or a non-Profile object throws
	 * instead of returning false.
	 */
	public boolean equals(Object object) {
		Profile profile = (Profile)object;
		// The name must be non-null, since it is compared first with equals; the twelve ints must
		// then all match exactly.
		return getName().equals(profile.getName())
				&& getL250() == profile.getL250()
				&& getL500() == profile.getL500()
				&& getL1000() == profile.getL1000()
				&& getL2000() == profile.getL2000()
				&& getL4000() == profile.getL4000()
				&& getL8000() == profile.getL8000()
				&& getR250() == profile.getR250()
				&& getR500() == profile.getR500()
				&& getR1000() == profile.getR1000()
				&& getR2000() == profile.getR2000()
				&& getR4000() == profile.getR4000()
				&& getR8000() == profile.getR8000();
	}
}
