package BelraVio;
import watchdata.pkcs.pkcs11.P11Session;
public class processThread extends Thread {
	public processThread(Tool tool, X509Node node, P11Session session) {}
}
