package android.support.v7;

/** A contact as the phonebook lists it: whether it is in the address book and has a sent invite. */
public class dp extends do_ {
	public boolean inAddressBook;
	public boolean hasInvite;
}
