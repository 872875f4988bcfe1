package com.renmeno.clientAPI;

/**
 * Single access point to the client's components, one getter each. getConnectionFactory returns a
 * DatabaseException, whose only member, connect, opens a Connection.
 */
public interface ContactSource {
    DataStore getDataStore();

    Platform getPlatform();

    SqlDatabase getSqlDatabase();

    ScanSession getScanSession();

    Log2 getLog();

    Transport getTransport();

    DatabaseException getConnectionFactory();

    FeatureToggles getFeatureToggles();

    CellMonitor getCellMonitor();

    AntiVirusControl getAntiVirusControl();

    KeyValueMap getKeyValueMap();

    Scheduler getScheduler();

    Dispatcher getDispatcher();

    RemoteCall getRemoteCall();

    XmlTextReader getXmlTextReader();

    AppManager getAppManager();

    Registry getRegistry();

    Inspector getInspector();

    Channel getChannel();

    MessageQueue getMessageQueue();

    Controller getController();

    LocationReporter getLocationReporter();

    ContactFilter getContactFilter();

    Scaler getScaler();

    Monitor getMonitor();

    Provider getProvider();

    SettingsWriter getSettingsWriter();

    DeviceState getDeviceState();

    PolicyManager getPolicyManager();

    ContactList getContactList();

    Environment getEnvironment();

    LifecycleHandle getLifecycleHandle();

    Repository getRepository();

    XmlWriter getXmlWriter();

    Lookup getLookup();
}
