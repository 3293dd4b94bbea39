package hu.belmevo.remote.vo;

/**
 * Opens a bundle.
 */
public class ShowBundleCommand extends ClientStartupCommand {
	private String bundleId;

	public ShowBundleCommand() {
	}

	public ShowBundleCommand(String bundleId) {
		this.bundleId = bundleId;
	}

	/** The uuid of the bundle. */
	public String getBundleId() {
		return bundleId;
	}
}
