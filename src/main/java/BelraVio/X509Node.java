/*
 * A tree node for one certificate. It holds either a java.security X509Certificate built from
 * imported data or a token-side X509PublicKeyCertificate. It may also hold a private key object, a
 * public key object handle, and a UUID or UUID string. Each constructor fills a different subset
 * and leaves the rest at their defaults (null, 0, false, or IsPfx true), so callers must check
 * which form a node carries before using the getters. Token-side constructors name the node by the
 * certificate's subject CN, or "unknow" when the certificate has no label.
 */
package BelraVio;

import java.security.cert.X509Certificate;
import java.util.UUID;

import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;

/**
 * 代表X509证书节点，直接与混合树结点相关联
 */
public class X509Node extends ObjectNode
{
	protected X509PublicKeyCertificate m_x509cert = null;
	private X509Certificate m_x509certex = null;
	protected P11PrivateKey m_privkey = null;
	/**
	 * 0 means no public key handle; only the long-handle constructor sets another value.
	 */
	protected long m_pubkeyobjhandle = 0;
	private UUID m_uuid = null;
	private String m_strUUID;
	private boolean m_bIsImportCertBinData = false;//证书是通过导入或是从硬件读取
	/**
	 * True by default; only the bispfx constructor changes it.
	 */
	private boolean m_bIsPfx = true;
	public boolean IsBinDataCert()
	{
		return m_bIsImportCertBinData;
	}
	public boolean IsPfx()
	{
		return m_bIsPfx;
	}
	public X509Certificate getX509Certificate()
	{
		return m_x509certex;
	}
	/**
	 * Imported-certificate form: names the node with strCN, keeps only the certificate and the
	 * UUID string, and does not store privKey. IsBinDataCert returns true only for nodes built
	 * here.
	 */
	public X509Node(X509Certificate x509cert, P11PrivateKey privKey,String strUUID,String strCN)
	{
		super(strCN, ObjectName.X509_CERT);
		this.m_privkey = null;
		this.m_pubkeyobjhandle = 0;
		m_x509certex = x509cert;
		m_uuid = null;
		m_strUUID = strUUID;
		m_bIsImportCertBinData = true;
	}
	public X509Node(X509PublicKeyCertificate x509cert,
			P11PrivateKey privKey,UUID uuid){
		// A missing label selects "unknow"; otherwise the subject CN, not the label, becomes the
		// node name.
		super(x509cert.getLabel()==null?"unknow":x509cert.getSubjectCN(),ObjectName.X509_CERT);
		this.m_privkey = privKey;
		this.m_pubkeyobjhandle = 0;
		this.m_x509cert = x509cert;
		m_uuid = uuid;
	}
	/**
	 * @param x509cert
	 * @param privKey 私钥对象，为null时不设置私钥
	 * @param bispfx 是否为PFX证书
	 */
	public X509Node(X509PublicKeyCertificate x509cert,
			P11PrivateKey privKey,boolean bispfx){
		super(x509cert.getLabel()==null?"unknow":x509cert.getSubjectCN(),ObjectName.X509_CERT);
		// A null privKey leaves m_privkey at its default of null.
		if(privKey != null)
			this.m_privkey = privKey;
		this.m_bIsPfx = bispfx;
		this.m_pubkeyobjhandle = 0;
		this.m_x509cert = x509cert;
	}
	/**
	 * @param x509cert
	 * @param privKey 私钥对象
	 * @param pubkeyobjhandle 公钥对象句柄
	 */
	public X509Node(X509PublicKeyCertificate x509cert,
			P11PrivateKey privKey,long pubkeyobjhandle){
		super(x509cert.getLabel()==null?"unknow":x509cert.getSubjectCN(),ObjectName.X509_CERT);
		this.m_privkey = privKey;
		this.m_pubkeyobjhandle = pubkeyobjhandle;
		this.m_x509cert = x509cert;
	}
	/**
	 * 获取证书对象
	 */
	public X509PublicKeyCertificate getX509PublicKeyCertificate(){
		return m_x509cert;
	}
	/**
	 * 私钥对象
	 * @return 如果为空说明证书没有私钥
	 */
	public P11PrivateKey getPrivateKey(){
		return m_privkey;
	}
	/**
	 * 公钥对象句柄
	 */
	public long getPublicKeyObjectHandle(){
		return m_pubkeyobjhandle;
	}
	public UUID getCertUUID()
	{
		return m_uuid;
	}
	public String getCertUUIDToString()
	{
		return m_strUUID;
	}
}
