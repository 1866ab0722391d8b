#!/bin/bash
# Android build steps Maven has no plugin for (aapt 1, no Gradle).
#   aar.sh unpack TARGET        unpack the AARs copied by maven-dependency-plugin, put their jars' classes on the
#                               class path, fix their values for aapt 1, list their manifests and packages
#   aar.sh aapt TARGET FW_APK   make R (app and library packages) and resources.ap_ from src/main/res and the AARs
set -e
cd "$(dirname "$0")/.."
target=$2
aars=$target/aar

unpack() { # $1 folder of per-artifact AAR folders, $2 classes folder
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" > /dev/null
        done
        if [ -d "$dir/res" ]; then
            # aapt 1 knows neither <id name=…/> nor format= on android: attributes inside a declare-styleable
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
        fi
    done

}

case $1 in
unpack)
    unpack "$aars" "$target/classes"
    unpack "$target/test-aar" "$target/test-classes"
    : > "$aars/manifests.txt"; : > "$aars/packages.txt"; : > "$aars/res.txt"
    ids=$aars/ids/values; mkdir -p "$ids"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      # material's layouts use @id/x before any @+id/x: declare every library id up front
      cat "$aars"/*/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print $3}' | sort -u \
          | sed 's#.*#    <item type="id" name="&"/>#'
      echo '</resources>'; } > "$ids/ids.xml"
    for manifest in "$aars"/*/*/AndroidManifest.xml; do
        dir=$(dirname "$manifest")
        printf '%s' "$([ -s "$aars/manifests.txt" ] && echo :)$manifest" >> "$aars/manifests.txt"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
        [ -n "$pkg" ] && printf '%s' "$([ -s "$aars/packages.txt" ] && echo :)$pkg" >> "$aars/packages.txt"
        [ -d "$dir/res" ] && echo "$dir/res" >> "$aars/res.txt"
    done
    ;;
aapt)
    r=$target/generated-sources/r
    mkdir -p "$r"
    args=()
    while read -r res; do args+=(-S "$res"); done < "$aars/res.txt"
    aapt package -f -m --auto-add-overlay --no-version-vectors -M "$target/AndroidManifest.xml" -I "$3" \
        -S src/main/res "${args[@]}" -S "$aars/ids" --extra-packages "$(cat "$aars/packages.txt")" \
        -J "$r" -F "$target/resources.ap_"
    ;;
esac
exit 0
