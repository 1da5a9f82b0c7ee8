package com.zallador.jopaz.license;

import com.zallador.common.lic.SagLic;

/**
 * License check of the Jopaz Eclipse plugin: the license file must be for the product code JPZ.
 */
public class JopazLicenseCheck extends AbstractLicenseCheck {

	/**
	 * Only this exact, case-sensitive code passes, and a null code fails.
	 */
	private static final String JOPAZ_PRODUCT_CODE = "JPZ";
	private static final String LIC_NOTLICENSED = "0008";

	/**
	 * Constructor
	 * @param licenseFileLocation the license file, or the directory that holds jopaz-developer.xml
	 */
	public JopazLicenseCheck( String licenseFileLocation )
	{
		super( licenseFileLocation, new SagLic() );
	}

	@Override
	protected int checkProductCode(final String productCode)
	{
		// 0 means licensed. Any other code gives LICI_COMPONENTNOTLICENSED.
		return JOPAZ_PRODUCT_CODE.equals(productCode) ? 0 : LICI_COMPONENTNOTLICENSED;
	}

	@Override
	protected String mapNotLicensedError()
	{
		// This product reports the not-licensed case as "0008".
		return LIC_NOTLICENSED;
	}
}
