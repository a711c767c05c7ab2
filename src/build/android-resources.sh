#!/usr/bin/env bash
# Before compiling: unpacks the AARs, puts their classes on the class path, makes R for the app and for
# every AAR package with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for file in "$target"/aar-files/*.aar; do
	aar="$target/aars/$(basename "$file" .aar)"
	if [ ! -d "$aar" ]; then
		mkdir -p "$aar"
		(cd "$aar" && jar xf "$file")
	fi
	if [ -f "$aar/classes.jar" ]; then
		(cd "$target/classes" && jar xf "$aar/classes.jar")
	fi
	if [ -d "$aar/res" ]; then
		res+=(-S "$aar/res")
	fi
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
	if [ -n "$package" ]; then
		packages+=("$package")
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F "$target/resources.ap_" -J "$target/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.jalratix.streetsupplychain
PROPERTIES
