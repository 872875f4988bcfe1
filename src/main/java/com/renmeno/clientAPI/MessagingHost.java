package com.renmeno.clientAPI;

/**
 * What the messages database (ContactsMessagingDatabase) and the messaging engine
 * (MessagingContainer) take from the client: the part of ContactSource they use.
 */
public interface MessagingHost {
    SqlDatabase getSqlDatabase();
    CryptoProvider getCryptoProvider();
    FileStore getFileStore();
    XmlTextReader getXmlParser();
    HttpClient getHttpClient();
    /** A fresh cipher for one CTV1 message. */
    CryptoProvider getCrypto();
    /** A fresh RSA key, to be loaded with a contact's public key. */
    KeyValueMap createRsaKey();

    /** File actions by path; action 1 deletes the file. */
    interface FileStore {
        void store(String source, String destination, int action) throws android.support.v7.AppException;
    }
}
