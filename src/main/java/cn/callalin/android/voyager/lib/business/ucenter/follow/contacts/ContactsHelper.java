package cn.callalin.android.voyager.lib.business.ucenter.follow.contacts;

public final class ContactsHelper {
    /**
     * The only instance, since the constructor is private.
     */
    public static final ContactsHelper INSTANCE = new ContactsHelper();

    private ContactsHelper() {
    }

    public static final class InstanceHolder {
    }

    /** A person of the phone's contacts (a CONTACT_PERSON row). */
    public static final class Person {
    }
}
