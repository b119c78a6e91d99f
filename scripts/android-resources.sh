#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root. It unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, makes the .db assets from
# their SQL source and lets Debian's aapt build R and the resource package that Robolectric reads.
set -euo pipefail
shopt -s nullglob
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aar, $2 = folder
    rm -rf "$2"
    mkdir -p "$2"
    unzip -q -o "$1" -d "$2"
    chmod -R u+rwX "$2"
}

# The tests' AARs (androidx.test:monitor): their classes go where surefire adds them.
rm -rf "$target/test-aar-classes"
mkdir -p "$target/test-aar-classes"
for aar in "$target"/aar-test/*.aar; do
    dir="$target/aar/test/$(basename "$aar" .aar)"
    unpack "$aar" "$dir"
    unzip -q -o "$dir/classes.jar" -d "$target/test-aar-classes"
done

# The app's AARs: classes into target/classes, res beside the app's own for aapt.
mkdir -p "$target/classes"
res_args=()
packages=()
for aar in "$target"/aar-main/*.aar; do
    dir="$target/aar/main/$(basename "$aar" .aar)"
    unpack "$aar" "$dir"
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects three forms these AARs use; each is rewritten in the unpacked copy.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The assets: the pictures as they are, the databases made from their SQL source.
rm -rf "$target/assets"
mkdir -p "$target/assets"
cp -r src/main/assets/. "$target/assets/"
for sql in "$target"/assets/*.sql; do
    sqlite3 "${sql%.sql}.db" < "$sql"
    rm "$sql"
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$target/assets" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
