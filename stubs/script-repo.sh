#!/usr/bin/env bash
# Stand-in for the remote script repository: makes HOME/script-repo.git, a bare repository whose master
# holds stubs/script-repo, and points ScriptRepo's fixed URI at it in HOME/.gitconfig.
# Use: stubs/script-repo.sh HOME, then run Maven with MAVEN_OPTS=-Duser.home=HOME.
# A clone left in HOME/.sbt-groovy by an earlier stand-in is removed, so the next `mvn sbt:info` clones anew.
set -euo pipefail
home=$(mkdir -p "$1" && cd "$1" && pwd)
repo="$home/script-repo.git"
rm -rf "$repo" "$home/.sbt-groovy"
git init -q --bare -b master "$repo"
tree=(git --git-dir="$repo" --work-tree="$(dirname "$0")/script-repo" -c core.bare=false)
"${tree[@]}" add -A
"${tree[@]}" -c user.name=stand-in -c user.email=stand-in@localhost commit -q -m "script repository stand-in"
git config --file "$home/.gitconfig" "url.file://$repo.insteadOf" https://git.example/scripts/script-repo.git
