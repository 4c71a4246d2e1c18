/*
 * Fetches the latest release of the configured GitHub repository and returns its tag and page
 * link. The endpoint URI and the HTTP client are built once from the settings and an optional
 * system property, and each fetchLatestRelease call sends one GET with the same timeout. A failed
 * transport, any status but 200 and a missing tag_name all end in IOException.
 */
package com.aldanex.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;

public final class GitHubReleasesUpdateChecker implements UpdateChecker {
    // Points update checks at another releases server, e.g. one on this machine.
    private static final String API_URL_PROPERTY = "aldanex.github-api-url";
    private static final String DEFAULT_API_URL = "https://api.github.com";

    private final UpdateSettings settings;
    private final URI latestReleaseUri;
    private final HttpClient httpClient;

    public GitHubReleasesUpdateChecker(UpdateSettings settings) {
        this.settings = Objects.requireNonNull(settings, "settings");
        // The property is read once here and, when set, replaces the API base; owner o and
        // repository r give <base>/repos/o/r/releases/latest.
        this.latestReleaseUri = URI.create(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)
                + "/repos/" + settings.githubOwner() + "/" + settings.githubRepository() + "/releases/latest");
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(settings.requestTimeoutSeconds()))
                .build();
    }

    @Override
    public UpdateReleaseInfo fetchLatestRelease() throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(latestReleaseUri)
                .timeout(Duration.ofSeconds(settings.requestTimeoutSeconds()))
                .header("Accept", "application/vnd.github+json")
                .header("User-Agent", "AldaNex-UpdateChecker")
                .GET()
                .build();
        HttpResponse<String> response;
        try {
            // Wrapping adds the cause's text to the message; InterruptedException passes straight
            // through.
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException exception) {
            throw new IOException("GitHub request failed: " + exception, exception);
        }
        // No published release (404) or a rate limit (403) also lands here.
        if (response.statusCode() != 200) {
            throw new IOException("GitHub answered HTTP " + response.statusCode());
        }

        // Malformed JSON or a non-object body throws Gson's unchecked exceptions, not IOException.
        JsonObject release = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonElement tagName = release.get("tag_name");
        if (tagName == null || tagName.isJsonNull()) {
            throw new IOException("GitHub release has no tag_name");
        }
        JsonElement htmlUrl = release.get("html_url");
        // An absent or JSON-null html_url gives a null link.
        return new UpdateReleaseInfo(
                tagName.getAsString(),
                htmlUrl == null || htmlUrl.isJsonNull() ? null : htmlUrl.getAsString()
        );
    }
}
