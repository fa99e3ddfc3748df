/*
 * Stand-in for the SQL Explorer plug-in's SQL alias (net.sourceforge.sqlexplorer), which no
 * registry serves: a named connection definition kept in the AliasModel, with the members of
 * ISQLAlias as plain values.
 */
package net.sourceforge.sqlexplorer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.sourceforge.squirrel_sql.fw.id.IIdentifier;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.sql.SQLDriverPropertyCollection;

/**
 * An SQL alias: its identifier, name, JDBC URL and user.
 */
public class SQLAlias implements ISQLAlias {

	private final IIdentifier identifier;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private String name;

	private String url;

	private String userName;

	private String password;

	private IIdentifier driverIdentifier;

	private boolean autoLogon;

	private boolean connectAtStartup;

	private boolean useDriverProperties;

	private SQLDriverPropertyCollection driverProperties = new SQLDriverPropertyCollection();

	/**
	 * Creates an alias.
	 * @param identifier its identifier
	 */
	public SQLAlias(IIdentifier identifier) {
		this.identifier = identifier;
	}

	public IIdentifier getIdentifier() {
		return identifier;
	}

	public boolean isValid() {
		return name != null && name.length() > 0;
	}

	public int compareTo(Object other) {
		return String.valueOf(name).compareTo(String.valueOf(((ISQLAlias) other).getName()));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		listeners.firePropertyChange(IPropertyNames.NAME, old, name);
	}

	public IIdentifier getDriverIdentifier() {
		return driverIdentifier;
	}

	public void setDriverIdentifier(IIdentifier driverIdentifier) {
		this.driverIdentifier = driverIdentifier;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		String old = this.url;
		this.url = url;
		listeners.firePropertyChange(IPropertyNames.URL, old, url);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		String old = this.userName;
		this.userName = userName;
		listeners.firePropertyChange(IPropertyNames.USER_NAME, old, userName);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogon() {
		return autoLogon;
	}

	public void setAutoLogon(boolean autoLogon) {
		this.autoLogon = autoLogon;
	}

	public boolean isConnectAtStartup() {
		return connectAtStartup;
	}

	public void setConnectAtStartup(boolean connectAtStartup) {
		this.connectAtStartup = connectAtStartup;
	}

	public boolean getUseDriverProperties() {
		return useDriverProperties;
	}

	public void setUseDriverProperties(boolean useDriverProperties) {
		this.useDriverProperties = useDriverProperties;
	}

	public SQLDriverPropertyCollection getDriverPropertiesClone() {
		SQLDriverPropertyCollection clone = new SQLDriverPropertyCollection();
		clone.setDriverProperties(driverProperties.getDriverProperties());
		return clone;
	}

	public void setDriverProperties(SQLDriverPropertyCollection driverProperties) {
		this.driverProperties = driverProperties;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return name;
	}
}
