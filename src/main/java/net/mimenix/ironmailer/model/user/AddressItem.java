package net.mimenix.ironmailer.model.user;

import javax.mail.internet.InternetAddress;

/**
 * A simple java bean containing a name - emailaddress pair
 */
public class AddressItem {
	
	// a simple name - emailaddress pair
	String nickName;
	InternetAddress address;
	
	// constructors
	
	public AddressItem() {
	}
	public AddressItem(String nickName, InternetAddress address) {		
		this.nickName =nickName;
		this.address = address;
	}
	
	// Accessor and Mutator methods
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public InternetAddress getAddress() {
		return address;
	}
	public void setAddress(InternetAddress address) {
		this.address = address;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{nickname: ").append(nickName).append("; ");
		// Throws NullPointerException when no address has been set.
		buf.append("address: ").append(address.toString()).append("}");
		return buf.toString();
	}

}
