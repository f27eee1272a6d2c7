/*
 * Checks the small pieces behind image loading. A registry maps a data type and a resource type to
 * a load provider and falls back to one shared empty provider. Providers use their own fetcher or
 * else their parent's. Asset, byte-array and file-URI fetchers close what they opened on cleanup,
 * and a digest updater adds nothing to a cache key. Each test builds its objects directly, with no
 * shared state.
 */
package app.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.digest.EmptyDigestUpdater;
import data.fetch.AssetStreamFetcher;
import data.fetch.ByteArrayFetcher;
import data.fetch.DataFetcher;
import data.fetch.UriFileDescriptorFetcher;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderPartsTest {

    @Test
    public void registryFallbackAndPerCloneOverrides() {
        DataFetcher<InputStream> baseFetcher = new ByteArrayFetcher(new byte[0], "base");
        DataFetcher<InputStream> ownFetcher = new ByteArrayFetcher(new byte[0], "own");
        // A null parent makes this the root of the fallback chain, so the only fetcher it can
        // return is the one set on it.
        OverridableLoadProvider<String, InputStream, File, File> base = new OverridableLoadProvider<>(null);
        base.setFetcher(baseFetcher);
        ProviderRegistry registry = new ProviderRegistry();
        registry.register(InputStream.class, File.class, base);
        assertSame(base, registry.getProvider(InputStream.class, File.class));
        // Nothing was registered for File to InputStream, so the lookup returns the shared empty
        // provider rather than null, and that provider has no fetcher.
        DataLoadProvider<File, InputStream> missing = registry.getProvider(File.class, InputStream.class);
        assertSame(EmptyProvider.empty(), missing);
        assertNull(missing.getFetcher());

        // Built on base with no fetcher of its own yet, the provider answers with base's fetcher.
        OverridableLoadProvider<String, InputStream, File, File> provider = new OverridableLoadProvider<>(base);
        assertSame(baseFetcher, provider.getFetcher());
        provider.setFetcher(ownFetcher);
        // The clone has its own fetcher slot. Clearing it makes the copy fall back to base, while
        // the original still returns its own fetcher.
        OverridableLoadProvider<String, InputStream, File, File> copy = provider.clone();
        assertSame(ownFetcher, copy.getFetcher());
        copy.setFetcher(null);
        assertSame(baseFetcher, copy.getFetcher());
        assertSame(ownFetcher, provider.getFetcher());
    }

    @Test
    public void fetchersOpenTheirDataAndCleanupClosesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetStreamFetcher assetFetcher = new AssetStreamFetcher(context.getAssets(), "about.html");
        // Cleanup before any load must not throw; the file URI fetcher below is checked the same
        // way.
        assetFetcher.cleanup();
        InputStream asset = assetFetcher.loadData(Priority.NORMAL);
        assertEquals("<html>", new String(asset.readNBytes(6), StandardCharsets.UTF_8));
        // After cleanup the asset stream is closed, so the next read throws IllegalStateException,
        // which the test expects.
        assetFetcher.cleanup();
        try {
            asset.read();
            fail("asset stream still open");
        } catch (IllegalStateException expected) {
        }

        ByteArrayFetcher bytes = new ByteArrayFetcher(new byte[]{1, 2, 3}, "b");
        // One byte is read from the first stream, yet the next loadData still returns all three
        // bytes.
        bytes.loadData(Priority.LOW).read();
        assertArrayEquals(new byte[]{1, 2, 3}, bytes.loadData(Priority.LOW).readAllBytes());

        File file = new File(context.getCacheDir(), "map.png");
        Files.write(file.toPath(), new byte[]{4, 5});
        UriFileDescriptorFetcher uriFetcher = new UriFileDescriptorFetcher(context, Uri.fromFile(file));
        uriFetcher.cleanup();
        ParcelFileDescriptor descriptor = uriFetcher.loadData(Priority.HIGH);
        assertArrayEquals(new byte[]{4, 5}, new FileInputStream(descriptor.getFileDescriptor()).readAllBytes());
        uriFetcher.cleanup();
        // Cleanup closed the descriptor, which leaves its underlying FileDescriptor invalid.
        assertFalse(descriptor.getFileDescriptor().valid());
    }

    @Test
    public void emptyDigestUpdaterLeavesTheDigestUnchanged() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update((byte) 7);
        EmptyDigestUpdater.getInstance().updateDiskCacheKey(digest);
        // Only byte 7 went into the digest, so the result must equal a fresh SHA-256 of that
        // single byte.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[]{7}), digest.digest());
    }
}
