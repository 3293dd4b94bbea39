package hu.belmevo.copyprotection;

import org.bouncycastle.openpgp.PGPPublicKey;

import javax.inject.Inject;

/**
 * The public key of the BelmeVo server, by which the copy protection checks what the server
 * signed. This build carries no server key, so there is none to give.
 */
public class ServerKeyProvider {

    @Inject
    public ServerKeyProvider() {
    }

    public PGPPublicKey getServerKey() {
        throw new IllegalStateException("This build carries no server key");
    }
}
