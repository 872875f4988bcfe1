/*
 * Manages email accounts of type 4 through the SAFE service and leaves other types to the
 * ExchangeAccountManager base class. getStream lists the service's configs as ao records,
 * addAccount turns an ao into a CTSafeEmailConfig and stores the returned id in its a field, and
 * setStream removes each listed account, using that id for type 4.
 */
package com.renmeno.android.lib.SAFE;

import android.content.Context;
import android.support.v7.ao;
import android.support.v7.AppList;
import android.support.v7.AppIterator;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.text.TextUtils;
import android.util.Patterns;

import com.renmeno.android.lib.ExchangeAccountManager;
import com.renmeno.android.lib.MotorolaEDM;
import com.renmeno.safeservice.CTSafeEmailConfig;

public final class SamsungEmailConfig extends ExchangeAccountManager {
    private SafeServiceConnector connector;

    public SamsungEmailConfig (Context context, MotorolaEDM dem, SafeServiceConnector connector) {
        super(context, dem);
        this.connector = connector;
    }

    @Override
    public final AppList getStream() {
        CTSafeEmailConfig[] accounts;
		int length;
		
		try {
			accounts = connector.getService().getEmailConfigs();			
		} catch (Exception e) {
			Log2.error("MDSamsungEmailConfig.getAvailableAccounts", e);
			// A failing service call falls back to the base class listing.
			return super.getStream();
		}
		
		length = 0; 
		AppList list = new AppList();
        // A null array yields an empty list rather than the fallback; each entry is marked type 4
        // and its numeric id becomes the string field a.
        if (accounts != null) {
        	length = accounts.length;
        	for (int i = 0; i < length; ++i) {
	            CTSafeEmailConfig s = accounts[i];
	            ao account = new ao();
	            account.b = 4;
	            account.a = String.valueOf(s.id); // account_id
	            account.g = s.emailAddress;
	            account.c = s.displayName;
	            list.add(account);
        	}
        }
        return list;
    }

    @Override
    public final ao addAccount(ao account) throws AppException {
        if (account.b == 4) {
            try {
				CTSafeEmailConfig config = new CTSafeEmailConfig();
				config.type = account.b;
				config.displayName = account.c;
				
				if (!TextUtils.isEmpty(account.g)) {
					config.emailAddress = account.g;					
				}
				else {
					config.emailAddress = "user@";				
					if (!TextUtils.isEmpty(account.f)) {
					
						config.emailAddress += account.f;
						if (!Patterns.EMAIL_ADDRESS.matcher(config.emailAddress).matches()) {
							config.emailAddress += ".com";
						}
					}
					else {
						config.emailAddress += "domain.com";
					}
				}
				
				// Null user name, domain and server take defaults; the password is passed as is,
				// even when null.
				config.userName = (account.d!=null)?account.d:"user";
				config.domain = (account.f!=null)?account.f:"";
				config.securityType = account.j ? 1 : 0;
				config.serverAddress = (account.h!=null)?account.h:"";
				config.password = account.e;
				
                // The service's returned id becomes a, which setStream later parses back with
                // Long.parseLong.
                account.a = String.valueOf(connector.getService().addEmailConfig(config));
                return account;
            } catch (Exception e) {
                e.printStackTrace();
                Log2.error("MDSamsungEmailConfig.setEmailAccount", e);
                throw new AppException(e);
            }
        } else {
            throw new AppException("type " + account.b + " not supported");
        }
    }

    @Override
    public final int available() {
        return 28672;
    }

    @Override
    public final void setStream(AppList accounts) throws AppException {

    	AppIterator iter = accounts.iterator();
		while (iter.hasNext()) {
			
			ao account = (ao) iter.next();			
			if (account.b == 4) {
				// A non-numeric a throws NumberFormatException here, outside the try, so it is not
				// wrapped in AppException.
				long accountId = Long.parseLong(account.a);
				try {
					connector.getService().removeEmailConfig(accountId);					
					// The service config is removed first; if that call throws, the base removal
					// is skipped and iteration stops.
					super.removeAccount(account);					
				}
				catch (Exception e) {
					Log2.error("MDSamsungEmailConfig.deleteEmailAccounts", e);
					throw new AppException(e);
				}
			}
			else {
				super.removeAccount(account);				
			}
		}    	
    }
}
