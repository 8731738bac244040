// Stand-in for the Nimbus SDK (c.b.k.a.a, the app in a bid request), not the SDK.
package c.b.k.a;

public class a {

    public String name;
    public String bundle;
    public String domain;
    public String storeurl;

    @Override
    public String toString() {
        return name + " " + bundle + " " + domain + " " + storeurl;
    }
}
