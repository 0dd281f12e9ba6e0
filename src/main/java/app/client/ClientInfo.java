/*
 * Value holder for one client row as read and written by ClientDatabase, with getters and setters
 * for every field except time. Time can only be set through the full constructor, which
 * ClientDatabase fills from a table row, and it is read only by toString. The no-argument
 * constructor leaves the strings null and the numbers zero.
 */
package app.client;

public class ClientInfo {
	/**
	 * 数据库主键id
	 */
	private int id;
	/**
	 * user name
	 */
	private String userName;
	/**
	 * user email address
	 */
	private String email;
	/**
	 * client id
	 */
	private String clientId;
	/**
	 * conference number
	 */
	private String confNumber;
	/**
	 * time
	 */
	private long time;

	public String getClientId() {
		return clientId;
	}

	public String getConfNumber() {
		return confNumber;
	}

	public String getEmail() {
		return email;
	}

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// The labels carry an m prefix that the field names themselves do not have.
		return "ClientInfo{" + "mId=" + id + ", mConfNum='" + confNumber + '\'' + ", mClientId='" + clientId + '\'' + ", mEmail='" + email + '\'' +
                ", mUserName='" + userName + '\'' + ", mTime=" + time + '}';
	}

	public ClientInfo(int id, String confNumber, String clientId, String email, String userName, long time) {
		super();
		this.id = id;
		this.confNumber = confNumber;
		this.clientId = clientId;
		this.email = email;
		this.userName = userName;
		this.time = time;
	}
	
	public ClientInfo() {
		super();
	}
}
